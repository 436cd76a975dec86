package ic.doc.ltsa.ws;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the action labels of an FSP specification.
 */
public class bpel2fsp {

  // Lowercase FSP keywords; everything else starting lowercase is an action label.
  private static final List KEYWORDS = Arrays.asList(new String[] {"deterministic", "minimal",
      "const", "range", "set", "property", "progress", "menu", "when", "if", "then", "else", "forall"});
  private static final Pattern LABEL =
      Pattern.compile("(?<![A-Za-z0-9_.])[a-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)*");

  /**
   * Returns the distinct labels of the FSP text, or of the FSP file named when isFile is true, in
   * order of first appearance. Comments are skipped; an unreadable file gives an empty list.
   */
  public LinkedList extractFSPSpecLabels(String input, boolean isFile) {
    LinkedList labels = new LinkedList();
    String fsp = input;
    if (isFile) {
      try {
        fsp = new String(Files.readAllBytes(Paths.get(input)));
      } catch (Exception e) {
        e.printStackTrace(System.err);
        return labels;
      }
    }
    Matcher m = LABEL.matcher(fsp.replaceAll("(?s)/\\*.*?\\*/|//[^\\n]*", " "));
    while (m.find()) {
      if (!KEYWORDS.contains(m.group()) && !labels.contains(m.group())) {
        labels.add(m.group());
      }
    }
    return labels;
  } //extractFSPSpecLabels
} //class bpel2fsp
