/*
 * Connects FSP source text to the LTSA compiler and analyser. SyreRixIO is both the character
 * source the compiler reads and the sink it writes messages to, mirroring them into the compiler
 * view when one is set. doParse and doCompile each build fresh IO objects, reset the symbol table
 * and run the compiler; doCompile keeps the resulting CompositeState for getCurrentState. The
 * minimise, compose, analyse and progress calls run on a given state and leave their text in
 * result. Compiler errors become a line and column message, and static helpers load and save JDOM
 * documents.
 */
package syrerix;

import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.lts.LTSCompiler;
import ic.doc.ltsa.lts.LTSException;
import ic.doc.ltsa.lts.LTSInput;
import ic.doc.ltsa.lts.LTSOutput;
import ic.doc.ltsa.lts.SymbolTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Hashtable;

import syrerix.views.LTSACompilerView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LTSAFunctions {
	/**
	 * Text output of the last operation, or its error message.
	 */
	public String result;
	public String error;
	/**
	 * Set by generateError: errorline is 1-based, and errorpos is the raw character offset the
	 * compiler reported, or 0 when there is none.
	 */
	public int errorline, errorpos;
	private LTSACompilerView compilerview;
    private Hashtable parsetable = null;
    private CompositeState current = null;
	private SyreRixIO MyInput;
	private SyreRixIO MyOutput;

	public void setCompilerView(LTSACompilerView cv){
		this.compilerview = cv;
	}

	/**
	 * Acts as compiler input through a cursor over fSrc, and as compiler output by appending to
	 * result.
	 */
	class SyreRixIO implements LTSInput, LTSOutput {
		TextEditor texted;

		public SyreRixIO() {
			texted = new TextEditor();
		}
		
		/**
		 * Sample source, replaced by the real text before each parse or compile.
		 */
		String fSrc = "A = (test -> END). B = (test2 -> END). ||C = (A || B).";
		/**
		 * Index of the last character handed out; it is set to -1 before a run so the first
		 * nextChar returns index 0.
		 */
		public int fPos;
		/**
		 * Starts as null, so the first append gives text beginning with "null", which the callers
		 * strip.
		 */
		public String result;

		public void setFPos(int value){
			fPos = value;
		}
		
		/**
		 * Steps back one place; at the start it stays at 0 and returns the zero char.
		 */
		public char backChar() {
			fPos--;
			if (fPos < 0) {
				fPos = 0;
				return (char) 0;
			} else {
				return fSrc.charAt(fPos);
			}
		}

		/**
		 * Past the end it stays on the last character and returns the zero char.
		 */
		public char nextChar() {
			fPos++;
			if (fPos < fSrc.length()) {
				return (fSrc.charAt(fPos));
			} else {
				fPos--;
				return (char) 0;
			}
		}

		public void out(String text) {
			result = result + text;
			if (compilerview != null){
				compilerview.addOutToCompilerView(text);
			}
		}

		public void clearOutput() {
		}

		public void outln(String text) {
			result = result + text + "\n";
			if (compilerview != null){
				compilerview.addtoCompilerView(text + "\n");
			}
		}

		public void showOutput() {
		}

		public int getMarker() {
			return (fPos);
		}

	}

    public CompositeState getCurrentState(){
        return(current);
    }

    public Hashtable getParsetable(){
        return(parsetable);
    }
    
	public void clearErrors() {
		error = "";
	}

	/**
	 * Only checks syntax. On success, the first table filled by parse becomes parsetable; on
	 * failure the error fields are set and false is returned.
	 */
	public boolean doParse(String FSP) {
        boolean parsed = false;
		clearErrors();
		MyInput = new SyreRixIO();
		MyOutput = new SyreRixIO();
		MyInput.fSrc = FSP + "\n";
		MyInput.fPos = -1;
		SymbolTable.init();
		LTSCompiler myLTSCompiler = new LTSCompiler(MyInput, MyOutput, "");
		Hashtable cs = new Hashtable();
		Hashtable ps = new Hashtable();

		try {
			myLTSCompiler.parse(cs, ps);
			parsetable = cs;
            parsed = true;
		} catch (LTSException x) {
			generateError(FSP, x);
		}

        return(parsed);
	}


	public void doMinimise(CompositeState cs) {
		MyOutput = new SyreRixIO();
		try {
			cs.minimise(MyOutput);
			result = MyOutput.result;
            // Removes the "null" left by appending to the initially null result, e.g. "nullabc"
            // becomes "abc".
            if (result.startsWith("null")){
                result = result.substring(4);
             }
		} catch (LTSException x) {
			result = x.getMessage();
		}

	}

	/**
	 * Same pattern as doMinimise: the messages from composing cs end up in result, or the
	 * exception message if composing fails.
	 */
	public void doCompose(CompositeState cs) throws CoreException {
		MyOutput = new SyreRixIO();

		try {
			cs.compose(MyOutput);
			result = MyOutput.result;
            if (result.startsWith("null")){
                result = result.substring(4);
             }
		} catch (LTSException x) {
			result = x.getMessage();
		}
	}



	/**
	 * Runs analysis on cs and keeps its messages, or the exception message, in result.
	 */
	public void doAnalyse(CompositeState cs) {
		MyOutput = new SyreRixIO();
		try {
			cs.analyse(MyOutput);
			result = MyOutput.result;
            if (result.startsWith("null")){
                result = result.substring(4);
             }
		} catch (LTSException x) {
			result = x.getMessage();
		}
	}

	/**
	 * Runs the progress check on cs; its output lands in result the same way.
	 */
	public void doProgress(CompositeState cs) {
		MyOutput = new SyreRixIO();
		try {
			cs.checkProgress(MyOutput);
			result = MyOutput.result;
            if (result.startsWith("null")){
                result = result.substring(4);
             }
		} catch (LTSException x) {
			result = x.getMessage();
		}
	}

	/**
	 * Compiles the named process from the source and keeps the state as current. On failure,
	 * current keeps its earlier value and the error fields are set.
	 */
	public boolean doCompile(String FSP, String name) throws CoreException {
        boolean compiled = false;
        MyInput = new SyreRixIO();
		MyOutput = new SyreRixIO();
		MyInput.fSrc = FSP + "\n";
        CompositeState compstate = null;
		MyInput.fPos = -1;
		SymbolTable.init();
		LTSCompiler myLTSCompiler = new LTSCompiler(MyInput, MyOutput, "");

		try {
            MyInput.fPos = -1;
			compstate = myLTSCompiler.compile(name);
			MyInput.fPos = -1;
            current = compstate;
			result = MyOutput.result;
            if (result.startsWith("null")){
                result = result.substring(4);
             }
            compiled = true;
		} catch (LTSException x) {
			generateError(FSP, x);
		}

        return(compiled);
	}

    /**
     * Wraps the text in storage so it can be opened in an editor without a file on disk.
     */
    public IEditorInput createEditorInputFromString(String contents)
    {
        FSPIStorage storage = new FSPIStorage(contents);
        IStorageEditorInput input = new FSPIStorageEditorInput(storage);
        return input;
    }

    private void generateError(String sourceFSP, LTSException x){
    	int i, j, pos;
        int line = 1;
        pos = 0;
        j = 0;

        if (x.marker != null) {
            i = (Integer) x.marker;
			for (j = 0; j < i; j++) {
				pos++;
				if (sourceFSP.charAt(j) == '\n') {
					pos = 1;
					line++;
				}
			}
			result = "ERROR line:" + line + " pos: " + pos + " - "
					+ x.getMessage();
		} else {
			result = "ERROR - " + x.getMessage();
		}
		error = x.getMessage();
		errorline = line;
		errorpos = j;
    }

// XML functions

	public static Document loadFromFile(String filename) {
    	return loadFromFile(new File(filename));
    }

    /**
     * Returns null on any failure, such as a missing file or malformed XML, so callers must check
     * for it.
     */
    public static Document loadFromFile(File file) {
      SAXBuilder builder = new SAXBuilder();
      // external entities are resolved to nothing
      builder.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
      try (FileInputStream in = new FileInputStream(file)) {
        return builder.build(in);
      } catch (Exception e) {
        return null;
      }
    }

	public static void saveToFile(Document doc, String filename) {
    	  saveToFile(doc, new File(filename));
    }

    /**
     * The stream is opened and closed here; errors are printed, not rethrown.
     */
    public static void saveToFile(Document doc, File file) {
      try (FileOutputStream fos = new FileOutputStream(file)) {
			saveToFile(doc, fos);
		} catch(Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Writes with a two-space indent and line breaks; the stream is left open for the caller to
     * close.
     */
    public static void saveToFile(Document doc, FileOutputStream fos) {
      XMLOutputter outputter = new XMLOutputter();
      outputter.setIndent("  ");
      outputter.setNewlines(true);
      try {
        outputter.output(doc,fos);
      } catch(Exception e) {
    	  e.printStackTrace();
      }
    }


}
