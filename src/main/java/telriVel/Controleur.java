/*
 * Builds one text document, Doc, from a two-level folder tree of readme files. buildTree must run
 * first to record the sorted folder names, and getParam must run first to fill the name/value
 * lists. TelriVel then walks the tree and cuts each readme into blocks that start at a '#' tag
 * line. Each block goes to formate, which appends it to Doc in a markdown-like form chosen by the
 * tag. The two converter methods then run an external command on the finished file.
 */
package telriVel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

public class Controleur {
	
	private String[] tabPrimaryFolder;
	private String[][] tabSecondaryFolder;
	private ArrayList<String> listValue;
	private ArrayList<String> listName;
	
	/**
	 * Stores the sorted non-hidden entries of folder, and for each of them its own sorted
	 * non-hidden entries at the same index, which TelriVel and formate use.
	 */
	public void buildTree(File folder) {
	FilenameFilter filter = new FilenameFilter() {
         public boolean accept(File dir, String name) {
         	return !name.startsWith(".");
         }
	};
       
        tabPrimaryFolder=folder.list(filter);
        tabSecondaryFolder = new String[tabPrimaryFolder.length][];
		 Arrays.sort(tabPrimaryFolder);
       for(int i = 0; i < tabPrimaryFolder.length; i++){
    	   File F;
    	   System.out.println(folder.getAbsolutePath() +File.separator + tabPrimaryFolder[i]);
    	   F = new File(folder.getAbsolutePath() +File.separator + tabPrimaryFolder[i]);
       		tabSecondaryFolder[i] = F.list(filter);
       		Arrays.sort(tabSecondaryFolder[i]);
       		
       }
	}
	
	/**
	 * Requires buildTree and getParam to have run; a first-level entry with no readme makes the
	 * FileReader throw.
	 */
	public void TelriVel(String nameFolder) throws FileNotFoundException{
		 PrintStream outPdf = new PrintStream(new FileOutputStream( "Doc",true));
		 //First step generate documentation on main folder (in folder order, so first level is in alphabetical order)
		for(int i = 0; i < tabPrimaryFolder.length; i++){
			File fFile = new File(nameFolder +File.separator+ tabPrimaryFolder[i]+File.separator+"readme");
			System.out.println(fFile);
			Scanner readMeFile = new Scanner(new FileReader(fFile));
			String line;
			String Text = "";
			// The first line of each readme is the tag for the first block.
			String Format  = readMeFile.nextLine();
			while(readMeFile.hasNextLine()){
				line = readMeFile.nextLine();
				
				// A '#' line ends the current block, whose text is then formatted, and the line
				// becomes the tag of the next block. In the top-level readme, lines are joined
				// with no separator.
				if(line.length()>0 && line.charAt(0) == '#'){
					formate (Text,Format,i,0,nameFolder,0);
					Format = line;
					Text = "";
				}
				else
					Text = Text+line;	
			}
			// The last block has no closing tag line, so it is flushed here.
			formate (Text,Format,i,0,nameFolder,0);
			readMeFile.close();
			Text = "";
			
			//second step generate documentation for subfolders, only those whose name starts with 0 are read
			for(int j = 0; j < tabSecondaryFolder[i].length; j++){
				// Example numbering restarts at 1 in each subfolder and advances only when formate
				// reports a #newExample block.
				int numberExample = 1;
				// Only subfolders whose name starts with '0' are read.
				if(tabSecondaryFolder[i][j].charAt(0) == '0'){
					fFile = new File(nameFolder +File.separator+ tabPrimaryFolder[i]+File.separator+ tabSecondaryFolder[i][j]+File.separator+"readme");
					readMeFile = new Scanner(new FileReader(fFile));
					Format = readMeFile.nextLine();
					int blankLines = 0; // written after the block they stand in, which is written at its end
					while(readMeFile.hasNextLine()){
						boolean example=false;
						line = readMeFile.nextLine();
						if(line.length()==0)
							blankLines++;
						else
						{
							if (line.charAt(0) == '#'){
								example = formate (Text,Format,i,j,nameFolder,numberExample);
								for(; blankLines>0; blankLines--) outPdf.println();
								if(example == true) numberExample++;
								Format = line;
								Text = "";
							}
							else{
								int k;
								String varString = "";
								// Words are split on single spaces. "$currentFolder" becomes the
								// subfolder name, and a word equal to a parameter name, or to that
								// name followed by ", ) or )., becomes the value with the same
								// suffix. For example, with gc=1, "gc)." becomes "1).".
								String[] tabStringTemp = line.split(" ");
								for(k=0;k<tabStringTemp.length;k++){
									if(!tabStringTemp[k].equals("$currentFolder")){
									for(int l=0;l<listName.size();l++)
										if (tabStringTemp[k].equals(listName.get(l)))
											tabStringTemp[k] = String.valueOf(listValue.get(l));
										else
										if (tabStringTemp[k].equals(listName.get(l)+'"'))
											tabStringTemp[k]= String.valueOf(listValue.get(l)) +'"';
										else
											if (tabStringTemp[k].equals(listName.get(l)+")"))
												tabStringTemp[k]= String.valueOf(listValue.get(l))+")";
											else
												if (tabStringTemp[k].equals(listName.get(l)+")."))
													tabStringTemp[k]= String.valueOf(listValue.get(l)) +").";
									}
									else
										tabStringTemp[k]= tabSecondaryFolder[i][j];
									// Words are joined again with single spaces, but lines are
									// joined with no separator.
									if(k<tabStringTemp.length-1)
										varString = varString+tabStringTemp[k]+ " ";
									else
										varString = varString+tabStringTemp[k];
								}
								Text = Text+varString;
							}
						}
						
					}
					formate (Text,Format,i,j,nameFolder,numberExample);
					for(; blankLines>0; blankLines--) outPdf.println();
					readMeFile.close();
					Text = "";
				}
				// This blank line is written after every subfolder, read or skipped.
				outPdf.println();
			}
		}		
		outPdf.close();
	}
	
	
	/**
	 * Opens Doc in append mode for each call. It returns true only for #newExample, so the caller
	 * knows to advance numberExample. #checkNT, #checkAA and #rm write nothing.
	 */
	public boolean formate (String text, String format, int i, int j, String nameFolder, int numberExample) throws FileNotFoundException{
		 PrintStream out = new PrintStream(new FileOutputStream( "Doc",true));
		 String varString = "";
		 
		if (format.equals("#title")){
			// The '=' underline is as long as the title text, e.g. five characters for "Intro".
			for (int k = 0; k<  text.length(); k++){
				varString = varString+"=";
			}
			out.println(text);
			out.println(varString);
		}
		else
			if(format.equals("#list")){
				out.println();
				String elements[] = text.split("@");
				// Starts at 1, so any text before the first '@' is dropped; "x@a@b" gives the
				// items a and b.
				for(int k=1; k<elements.length;k++){
					out.println("- "+elements[k]);
				}
			}
			else
				if (format.equals("#command")){
					out.println();
					out.println("**"+text+"**");
					out.println();
				}
				else
					if (format.equals("#newExample")){
						out.println();
						out.println("Example "+ numberExample );
						out.println("----------");
						out.close();
						return true;
					}
					else
						if (format.equals("#checkNT")||format.equals("#checkAA"))
						{
							//Rien a écrire
						}
						else
							if (format.equals("#image"))
							{
								String[] textvar;
								textvar = text.split("@");
								// The text is expected as "file@caption", and the image path
								// points into the images folder of the current subfolder.
								String path=nameFolder + File.separator + tabPrimaryFolder[i] + File.separator + tabSecondaryFolder[i][j]; 

								out.println();
								out.println("![" + textvar[1] + "]" + "(" + path + File.separator+ "images" +File.separator +textvar[0] +")");
							}
							else
								if(format.equals("#rm")){
									
								}
								else{
									out.println(text);
								}
		out.close();
		return false;
	}
	
	public void txtToPdf(String fileName) throws IOException{
		// Converts the markdown file to PDF with a table of contents; exec starts the process
		// without waiting for it.
		String commande ="/usr/local/bin/pandoc -f markdown --toc " +fileName +" -o "+fileName+".pdf";
		Runtime.getRuntime().exec(commande);
	}
	
	public void txtToHTML(String fileName) throws IOException{
		String commande ="/usr/local/bin/pandoc "+fileName+" -o "+fileName+".html";
		Runtime.getRuntime().exec(commande);
	}
	
	public void removeLastDoc() throws IOException{
		Process p = Runtime.getRuntime().exec( "rm Doc");
		p.onExit().join(); // rm must end before Doc is written again
	}
	
	/**
	 * Replaces both parameter lists as a whole. A line is kept only if splitting on '=' gives
	 * exactly two parts, so "a=1=2" and "a=" are skipped.
	 */
	public void getParam(String nomFichier) throws FileNotFoundException{
		File fFileProb = new File(nomFichier);
		Scanner fichierProb = new Scanner(new FileReader(fFileProb));
		ArrayList<String> listValue = new ArrayList<String>();
		ArrayList<String> listName = new ArrayList<String>();
		while(fichierProb.hasNextLine()){
				
				String line = fichierProb.nextLine();// read problem file

				String tabStringVar[] = line.split("=");
				if(tabStringVar.length == 2){
					listName.add(tabStringVar[0]);
					listValue.add(tabStringVar[1]);
				}		
		}
		fichierProb.close();
		this.listName = listName;
		this.listValue = listValue;
	}

}
