/*
 * Draws random integers from 1 to 100 until it finds values where adding x to b and y to n lowers
 * b/n but raises (a+b)/(1+n), then prints that case.
 */
package divers;

public class testProof {

	public static void main(String[] args) {
		boolean trouve = false;
		while (!trouve){
			double a = (int)(Math.random()*100)+1;
			double b = (int)(Math.random()*100)+1;
			double n = (int)(Math.random()*100)+1;
			double x = (int)(Math.random()*100)+1;
			double y = (int)(Math.random()*100)+1;
			double b_2 = b+x;
			double n_2 = n +y;
			double r1 = (a+b)/(1+n);
			double r2 = (a+b_2)/(1+n_2);
			
			if ((b/n>b_2/n_2)&&(r1<r2)){
				trouve = true;
				System.out.println("a="+a+"\tb="+b+"\tn="+n+"\tb_2="+b_2+"\tn_2="+n_2);
				System.out.println("b/n "+b/n+"\t"+"b_2/n_2 "+b_2/n_2);
				System.out.println("r1 "+r1+"\t"+"r2 "+r2);
			}
		}
	}

}
