/*
 * Checks the command-line arguments, runs the frmf2xml converter script on a .fmb, .olb or .mmb
 * module as a child process, and waits for it to finish. It then reads the XML file the converter
 * left next to the module and transforms it with a bundled XSLT stylesheet using Saxon. The result
 * goes to stdout, or to a file named by an optional third argument.
 */
package talvitia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

/**
 * Launches frmf2xml and transforms its output with a stylesheet
 */
public class TalviTia {
	
	public static void main(String[] args) throws IOException, SaxonApiException {
		if(args.length < 2) {
			System.err.println("Incorrect arguments");
			System.exit(-1);
		}
		
		File frmf2xml = new File(args[0]);
		if(!frmf2xml.exists()) {
			System.err.println("frmf2xml executable does not exist");
			System.exit(-1);
		}
		
		// Only the file name is checked, so any directory path is accepted, but the name must be
		// exactly frmf2xml.sh or frmf2xml.bat.
		if(!frmf2xml.getName().matches("^frmf2xml\\.(sh|bat)$")) {
			System.err.println(frmf2xml.getName() + " invalid frmf2xml executable");
			System.exit(-1);
		}
		
		File fmbFile = new File(args[1]);
		if(!fmbFile.getName().matches(".+\\.(fmb|olb|mmb)$")) {
			System.err.println("File to convert must be a .fmb, .olb or .mmb");
			System.exit(-1);
		}
		
		// args[0] is passed to the process as typed, not as the resolved File, and OVERWRITE=YES
		// comes before the module path.
		String[] params = { args[0], "OVERWRITE=YES", args[1] };
		
		try {
			// The converter's output is discarded, so a full pipe cannot block it.
			Process frmf2xmlProc = new ProcessBuilder(params).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// Blocks until the converter exits, and any nonzero exit code ends the program with
			// status -1.
			int returnVal = frmf2xmlProc.waitFor();
			if(returnVal != 0) {
				System.err.println("Incorrect arguments.");
				System.exit(-1);
			}
		} catch (InterruptedException e) {
			System.err.println("Incorrect arguments.");
			System.exit(-1);
		}
		
		// frmf2xml writes <name>_<ext>.xml next to the source module
		String xmlDataFileName = (fmbFile.getParent() != null ?
				fmbFile.getParent() + File.separator : "" ) +
				fmbFile.getName().replaceAll("(.+)\\.([^\\. ]{3})$", "$1_$2\\.xml");
		
		// Any arguments after the third are ignored.
		OutputStream out = System.out;
		if(args.length == 3)
			out = new FileOutputStream(args[2]);
		
		// For args[1] = forms/emp.fmb this opens forms/emp_fmb.xml; the regex rewrites only a
		// three-character extension, which the earlier name check ensures.
		processStyleSheet(new FileInputStream(xmlDataFileName), out); 
	}
	
	public static void processStyleSheet(InputStream xmlData, OutputStream output)
			throws SaxonApiException {
		
		// Passing false creates a processor that does not use licensed Saxon features.
		Processor proc = new Processor(false);
        XsltCompiler comp = proc.newXsltCompiler();
        // The stylesheet is looked up relative to the talvitia package.
        InputStream xsl = TalviTia.class.getResourceAsStream("TransformFmbXml.xsl");
        XsltExecutable exec = comp.compile(new StreamSource(xsl));
        
        XdmNode source = proc.newDocumentBuilder().build(new StreamSource(xmlData));
        Serializer out = proc.newSerializer(output);
        XsltTransformer trans = exec.load();
        trans.setInitialContextNode(source);
        trans.setDestination(out);
        trans.transform();
        trans.close();
	}
}
