/*
 * Parses the HomeoSplitter command line with Apache Commons CLI and serves each setting through a
 * getter. The constructor registers the options and then parses the arguments once into cmd. The
 * getters all read that parsed result, and most fall back to a field default when their option is
 * absent. A parse error prints usage and ends the process, so the getters only run against a
 * successful parse. Numeric values are converted on every getter call, so malformed numbers fail
 * there rather than during parsing.
 */
package NGS;

import java.io.PrintWriter;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class HomeoSplitParam
{
	protected Options HomeoSplitOptions;
	private String outFasta = "output.fasta";
	private double minCov = 5;
	/**
	 * Default 0.125, i.e. 12.5% of accessions, matching the 1/8 quoted in the help text.
	 */
	private double minHz = 12.5/100;
	private double minProp = 1.0/100;
	private int minNuc = 4;
	
	protected CommandLine cmd = null;	// contains the command line parsed options
	

	public HomeoSplitParam(String[] myArgs)
	{
		HomeoSplitOptions = new Options();
		// initOptions must run before parse, because parse checks arguments against
		// HomeoSplitOptions; with no options registered, -alrF would be rejected as unknown.
		initOptions();
		cmd = parse(myArgs, "HomeoSplitter_v01");
	}

	/* Paramètres de la ligne de commande :*/
	
	public String getAlrFile()
	{
		// alrF is required, so a missing value already failed in parse and this returns the single
		// argument given.
		return cmd.getOptionValue("alrF");
	}

	public Boolean getWithDel()
	{
		// Presence-only flag with no argument: absent means false.
		if(cmd.hasOption("withDel"))
		{
			return true;
		}
		return false;
	}
	
	public String getFastaFile()
	{
		if(cmd.hasOption("fastaF"))
		{
			return cmd.getOptionValue("fastaF");
		}
		return outFasta;
	}
	
	public double getMinCov()
	{
		if(cmd.hasOption("minCov"))
		{
			// A non-numeric value such as "-minCov abc" throws NumberFormatException from
			// Double.parseDouble, which nothing here catches.
			return Double.parseDouble(cmd.getOptionValue("minCov"));
		}
		return minCov;
	}
	
	public int getMinNuc()
	{
		if(cmd.hasOption("minNuc"))
		{
			// Integer.parseInt rejects decimals, so "-minNuc 4.5" throws NumberFormatException.
			return Integer.parseInt(cmd.getOptionValue("minNuc"));
		}
		return minNuc;
	}
	
	public double getMinHz()
	{
		if(cmd.hasOption("minHz"))
		{
			return Double.parseDouble(cmd.getOptionValue("minHz"));
		}
		return minHz;
	}
	
	public double getMinProp()
	{
		if(cmd.hasOption("minProp"))
		{
			return Double.parseDouble(cmd.getOptionValue("minProp"));
		}
		return minProp;
	}
	
	private void initOptions() 
	{
		Option alrFile = new Option("alrF", true, "the input mapping file in alr format");
		alrFile.setArgs(1);
		alrFile.setArgName("input_mapping.alr");
		alrFile.setRequired(true);
		HomeoSplitOptions.addOption(alrFile);
		
		Option fastaFile = new Option("fastaF" , true, "the output file that will contain the new splitted contigs (default output.fasta)"); 
		fastaFile.setArgs(1);
		fastaFile.setArgName("output.fasta");
		fastaFile.setRequired(false);
		HomeoSplitOptions.addOption(fastaFile);

		Option minCoverage = new Option("minCov" , true, "minimum average coverage of a contig to be considered as questionable (default 5)"); 
		minCoverage.setArgs(1);
		minCoverage.setArgName("5");
		minCoverage.setRequired(false);
		HomeoSplitOptions.addOption(minCoverage);
		
		Option minNuc = new Option("minNuc" , true, "an accession is considered heterozygote if two nucleotides appears more often than this value  (default 4)"); 
		minNuc.setArgs(1);
		minNuc.setArgName("4");
		minNuc.setRequired(false);
		HomeoSplitOptions.addOption(minNuc);
		
		// The variable minProp registers the -minHz switch; the -minProp switch is built below as
		// minPropQuest.
		Option minProp = new Option("minHz" , true, "minimun proportion of heterozygote accession needed to consider that a polymorphism site is questionable (default 1/8)"); 
		minProp.setArgs(1);
		minProp.setArgName("0.125");
		minProp.setRequired(false);
		HomeoSplitOptions.addOption(minProp);
		
		Option minPropQuest = new Option("minProp" , true, "minimun proportion of questionnable sites required to split a contig (default 0.01, i.e. 1%)"); 
		minPropQuest.setArgs(1);
		minPropQuest.setArgName("0.01");
		minPropQuest.setRequired(false);
		HomeoSplitOptions.addOption(minPropQuest);
		
		Option withDel = new Option("withDel",false, "If this option is set the alr file is expected to contain deletion counts.");
		withDel.setArgs(0);
		withDel.setRequired(false);
		HomeoSplitOptions.addOption(withDel);
	}
	
	
	private CommandLine parse(String[] myArgs, String prog)
	{
		CommandLineParser parser = new BasicParser(); 
		try 
		{
		    // With stopAtNonOption set to false, an unknown option raises ParseException
		    // instead of being kept, with everything after it, as a leftover argument.
		    cmd = parser.parse(HomeoSplitOptions, myArgs,false);
		}
		catch(ParseException e) 
		{
		    // print the usage and stop the program
		    System.out.println("Please check your command line: " + e.getMessage());
		    HelpFormatter formatter = new HelpFormatter();
		    formatter.printHelp(new PrintWriter(System.out, true), 150, "java -jar -Xmx600m " + prog + ".jar", "\n", HomeoSplitOptions, 5, 10, "", true);
		    // The process ends here, so a failed parse never returns a null cmd to the
		    // constructor.
		    System.exit(-1);
		}
		return cmd;
	}
}
