package telriVel;

import java.io.File;
import java.io.IOException;

public class MainTelriVel {
public static void main(String[] args) throws IOException{
	if(args.length < 3){
		System.out.println("This program format Macse documentation");
		System.out.println("usage: java -jar TelriVel.jar input_folder_doc Name_File_Param outPutFormat");
		System.out.println("Param file must be in this format :");
		System.out.println("NameParam=ValueParam");
		System.out.println("You can put all param you need, words in doc witch are in Param File will be replaced by their values");
		System.exit(1);
	}
	// The order matters: Doc is removed, then parameters are loaded and the tree is built, because
	// TelriVel reads the fields those steps fill.
	Controleur Control = new Controleur();
	Control.removeLastDoc();
	Control.getParam(args[1]);
	Control.buildTree(new File(args[0]));
	Control.TelriVel(args[0]);
	// Any format other than pdf or html leaves only the plain Doc file.
	if(args[2].equals("pdf"))
		Control.txtToPdf("Doc");
	else
		if(args[2].equals("html"))
			Control.txtToHTML("Doc");
		else
			System.out.println("outPut format available are pdf and html");
}
}
