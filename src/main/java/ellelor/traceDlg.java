/*
 * Shows a dialog of timing-report options for two stages, labelled Before Route and After Route.
 * It loads the last saved values from an INI-style project file named by the command-line map. On
 * OK it writes each stage's option line to its own file and, for a stage whose values changed,
 * runs a helper program on that stage's touch file. It then rewrites the changed INI sections and
 * ends the process. The string fields hold the values as loaded, so OK can compare them with the
 * controls, and the aftermap and afterpar flags carry that change status through to the INI
 * rewrite.
 */
package ellelor;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Every way out of the dialog ends the whole JVM with System.exit: Cancel, closing the window, a
 * successful OK, or a write failure (status 1).
 */
public class traceDlg extends JDialog
{
  /**
   * Section names in the project INI file: the TRACE MAP section feeds the Before Route panel and
   * TRACE ROUTE the After Route panel.
   */
  static final String TRACEMAP_SEC = "TRACE MAP";
  static final String TRACEPAR_SEC = "TRACE ROUTE";

  static final String DEVICE = "DEVICE";
  static final String STYLE = "Report_Style";
  static final String WORST = "Worst_Case_Paths";
  static final String REPORT_TIMING_LOOP = "Report_Timing_Loop";
  static final String CHECK_UNCON_PATH = "Check_Unconstraint_Path";
  static final String CHECK_HOLD_TIME = "Check_Hold_Time";
  /**
   * Key read from the DEVICE section; its value decides whether hold-time checking can be edited.
   */
  static final String PARTTYPE = "PartType";
  static final String SPEEDGRADE = "Override_Speed_Grade";
  static final String STAMP = "Generate_Stamp_Output";

  /**
   * Display texts for the report-style combo boxes; a selected index is stored in the INI file as
   * its number and also indexes the option array.
   */
  static final String VERBOSE = "Verbose timing report";
  static final String SUMMARY = "Summary timing report";
  static final String ERROR = "Error timing report";

  /**
   * Values written for checkbox keys; loading compares case-insensitively with CHECK, so any other
   * non-empty value unchecks the box.
   */
  static final String CHECK = "check";
  static final String UNCHECK = "uncheck";

  /**
   * Part-type prefixes matched at the start of the device string; a match disables the hold-time
   * checkbox.
   */
  static final String[] pckage = {"att1", "att2", "or2c", "or2t" };

  /**
   * Set by the OK handler when any value of that stage differs from what was loaded; they decide
   * whether the touch program runs and whether the INI file is rewritten.
   */
  boolean aftermap = false;
  boolean afterpar = false;
  /**
   * Assigned by writeToINIFile to the temp file that replaces the INI file.
   */
  static File tmp_file;
  static IniProfile iniData;
  String[] styles = {VERBOSE, SUMMARY, ERROR };
  /**
   * Command-line flag per style index: 0 (Verbose) gives -v, 1 (Summary) gives nothing, 2 (Error)
   * gives -e; the OK handler also leaves out the worst-case count for index 1.
   */
  String[] option = {"-v", "", "-e" };
  /**
   * Holds the -lci value; project is its text before the first dot, e.g. "design.lci" gives
   * "design", and is passed after -sm.
   */
  String buffer = "";
  String project = "";
  String lcifile = "";

  /**
   * Before Route values in INI text form; they start as loaded (semicolon removed) and are
   * replaced by the OK handler when a control differs.
   */
  String map_reportstyle = "";
  String map_worst = "";
  String map_loop = "";
  String map_path = "";
  /**
   * Last accepted worst-case count, starting at 1 to match the field's default text; a rejected
   * entry restores the field to it.
   */
  int map_worst_int = 1;

  String par_reportstyle = "";
  String par_worst = "";
  String par_loop = "";
  String par_path = "";
  String par_time = "";
  String par_grade = "";
  String par_stamp = "";
  int par_worst_int = 1;
  int par_grade_int = 0;

  JPanel panel1 = new JPanel();
  XYLayout xYLayout2 = new XYLayout();
  JPanel mapPanel = new JPanel();
  XYLayout xYLayout1 = new XYLayout();
  Border border1;
  TitledBorder titledBorder1;
  XYLayout xYLayout3 = new XYLayout();
  JPanel parPanel = new JPanel();
  Border border2;
  TitledBorder titledBorder2;
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JButton helpButton = new JButton();
  JLabel maprptlabel = new JLabel();
  JComboBox maprptComboBox = new JComboBox(styles);
  JComboBox parrptComboBox = new JComboBox(styles);
  JLabel parrptlabel = new JLabel();
  JLabel mapwrstlabel = new JLabel();
  JTextField mapwrsttxt = new JTextField();
  JLabel parwrstlabel = new JLabel();
  JTextField parwrsttxt = new JTextField();
  JCheckBox maploopCheckBox = new JCheckBox();
  JCheckBox mappathCheckBox = new JCheckBox();
  JCheckBox parloopCheckBox = new JCheckBox();
  JCheckBox parpathCheckBox = new JCheckBox();
  JCheckBox partimeCheckBox = new JCheckBox();
  /**
   * Keys read from this map are -lci, -dir, -amp, -art, -tcm, -tcp and -bin; it is replaced by the
   * constructor argument.
   */
  HashMap cmdoptions = new HashMap();
  JCheckBox parstampCheckBox = new JCheckBox();
  JTextField pargrade = new JTextField();
  JLabel pargradelabel = new JLabel();

  /**
   * The map is stored before jbInit because jbInit reads -lci and -dir from it; any exception from
   * building or loading is only printed, leaving the dialog as far as it got.
   */
  public traceDlg(Frame frame, String title, boolean modal, HashMap m)
  {
    super(frame, title, modal);
    try {
      cmdoptions = m;
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * No owner, an empty title (jbInit sets the real one) and non-modal.
   */
  public traceDlg(HashMap m) {
    this(null, "", false, m);
  }

  /**
   * Arguments are read as key/value pairs, e.g. "-dir /p -lci a.lci" gives {-dir=/p, -lci=a.lci};
   * an unpaired last argument is dropped. The OS name is stored for the OK handler's choice of
   * helper executable.
   */
  public static void main(String[] args) {
    HashMap m = new HashMap();
    for (int i = 0; i + 1 < args.length; i += 2)
      m.put(args[i], args[i + 1]);
    Info.OSNAME = System.getProperty("os.name");
    new traceDlg(m).setVisible(true);
  }

  /**
   * Builds the controls and layout first, then loads both INI sections into them; the load needs
   * the controls to exist.
   */
  void jbInit() throws Exception {
    border1 = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Before Route");
    border2 = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
    titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"After Route");
    panel1.setLayout(xYLayout2);
    setResizable(false);
    setTitle("TRACE Options");
    mapPanel.setLayout(xYLayout1);
    mapPanel.setBorder(titledBorder1);
    parPanel.setBorder(titledBorder2);
    parPanel.setLayout(xYLayout3);
    okButton.setText("Ok");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    helpButton.setText("Help");
    helpButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        helpButton_actionPerformed(e);
      }
    });
    maprptlabel.setText("Report Style: ");
    parrptlabel.setText("Report Style: ");
    mapwrstlabel.setText("Worst-Case Paths(0-4096): ");
    parwrstlabel.setText("Worst-Case Paths(0-4096): ");
    maploopCheckBox.setText("Report Asynchronous Timing Loops");
    mappathCheckBox.setText("Check Unconstrained Paths");
    parloopCheckBox.setText("Report Asynchronous Timing Loops");
    parpathCheckBox.setText("Check Unconstrained Paths");
    partimeCheckBox.setText("Check Hold Times");
    // Default worst-case count shown when the INI file gives none.
    parwrsttxt.setText("1");
	  // Pressing Enter in a worst-case field validates it at once; OK validates again.
	  parwrsttxt.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  parwrsttxt_actionPerformed(e);
		  }
	  });
    mapwrsttxt.setText("1");
	  mapwrsttxt.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  mapwrsttxt_actionPerformed(e);
				  }
	  });
    // Fixed size matching the absolute XY positions; the buttons sit at y 529 below both panels.
    panel1.setMinimumSize(new Dimension(291, 580));
    panel1.setPreferredSize(new Dimension(300, 580));
    parstampCheckBox.setText("Generate Stamp Output Files");
    pargrade.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pargrade_actionPerformed(e);
      }
    });
    pargradelabel.setText("Override Speed Grade");
    getContentPane().add(panel1, null);
    parPanel.add(parrptlabel, new XYConstraints(19, 9, 76, 26));
    parPanel.add(parwrstlabel, new XYConstraints(19, 51, 160, 26));
    parPanel.add(parrptComboBox, new XYConstraints(98, 9, 156, 26));
    parPanel.add(parwrsttxt, new XYConstraints(196, 51, 58, 26));
    parPanel.add(parloopCheckBox, new XYConstraints(19, 131, 227, 26));
    parPanel.add(parpathCheckBox, new XYConstraints(19, 166, 217, 26));
    parPanel.add(pargradelabel, new XYConstraints(19, 91, 160, 26));
    parPanel.add(pargrade, new XYConstraints(196, 91, 58, 26));
    parPanel.add(partimeCheckBox, new XYConstraints(19, 235, 210, 26));
    parPanel.add(parstampCheckBox, new XYConstraints(19, 200, 210, 26));
    panel1.add(helpButton,      new XYConstraints(214, 529, 66, 30));
    panel1.add(okButton,         new XYConstraints(14, 529, 68, 30));
    panel1.add(cancelButton,     new XYConstraints(108, 529, 81, 30));
    panel1.add(mapPanel,             new XYConstraints(8, 5,283,194));
    mapPanel.add(maprptlabel,                new XYConstraints(17, 9, 76, 26));
    mapPanel.add(mapwrstlabel,                         new XYConstraints(17, 55, 157, 26));
    mapPanel.add(maploopCheckBox,                 new XYConstraints(17, 97, 236, 26));
    mapPanel.add(mappathCheckBox,                 new XYConstraints(17, 130, 239, 26));
    mapPanel.add(maprptComboBox,          new XYConstraints(98, 9, 156, 26));
    mapPanel.add(mapwrsttxt,         new XYConstraints(197, 55, 56, 26));
    panel1.add(parPanel,               new XYConstraints(9, 207, 280, 310));

    // -lci must be present and contain a dot; with no dot indexOf returns -1 and substring throws,
    // which the constructor catches and prints.
    buffer = (String)cmdoptions.get("-lci");
    project = buffer.substring(0, buffer.indexOf('.'));
    // Full path of the project INI file, used both to load here and to rewrite in writeToINIFile.
    lcifile = cmdoptions.get("-dir") + File.separator + cmdoptions.get("-lci");

    iniData = new IniProfile(lcifile);

    // check device
    String device = iniData.getStrMember(DEVICE, PARTTYPE, "");
    int devindx = -1;
    if (device.length()> 0) {
      // First matching prefix wins; e.g. a part type "or2t15a" matches "or2t" at position 0, so
      // devindx is 3 and the box is disabled.
      for (int i=0; i<pckage.length; i++) {
        if (device.indexOf(pckage[i]) == 0) {
          devindx = i;
          break;
        }
      }
    }
    // The device matches when its part type starts with one of pckage; a match disables
    // hold-time checking, and no match (-1) leaves it enabled.
    if (devindx >= 0) partimeCheckBox.setEnabled(false);

    map_reportstyle = iniData.getStrMember(TRACEMAP_SEC, STYLE, "");
    map_worst = iniData.getStrMember(TRACEMAP_SEC, WORST, "");
    map_loop = iniData.getStrMember(TRACEMAP_SEC, REPORT_TIMING_LOOP, "");
    map_path = iniData.getStrMember(TRACEMAP_SEC, CHECK_UNCON_PATH, "");

    map_reportstyle.trim();
    // Stored values end in a semicolon, as writeToINIFile writes "Report_Style = 0;", so it is
    // stripped before parsing.
    map_reportstyle = removesemicolon(map_reportstyle);
    if (map_reportstyle.length() > 0) {
      // The stored style is a combo index; a non-numeric value throws NumberFormatException, which
      // stops loading and is caught in the constructor.
      int index = Integer.parseInt(map_reportstyle);
      maprptComboBox.setSelectedIndex(index);
    }

    map_worst.trim();
    map_worst = removesemicolon(map_worst);
    if (map_worst.length() > 0) {
      mapwrsttxt.setText(map_worst);
      // Keeping the int in step with the loaded text means a later rejected edit falls back to the
      // saved count, not to 1.
      map_worst_int = Integer.parseInt(map_worst);
    }

    map_loop.trim();
    map_loop = removesemicolon(map_loop);
    if (map_loop.length() > 0) {
      // An empty value leaves the checkbox at its default, unchecked.
      if (map_loop.compareToIgnoreCase(CHECK) == 0) {
        maploopCheckBox.setSelected(true);
      }
      else {
        maploopCheckBox.setSelected(false);
      }
    }

    map_path.trim();
    map_path = removesemicolon(map_path);
    if (map_path.length() > 0) {
      if (map_path.compareToIgnoreCase(CHECK) == 0) {
        mappathCheckBox.setSelected(true);
      }
      else {
        mappathCheckBox.setSelected(false);
      }
    }

    // Same loading steps for the After Route section, which also has hold-time, speed-grade and
    // stamp keys.
    par_reportstyle = iniData.getStrMember(TRACEPAR_SEC, STYLE, "");
    par_worst = iniData.getStrMember(TRACEPAR_SEC, WORST, "");
    par_loop = iniData.getStrMember(TRACEPAR_SEC, REPORT_TIMING_LOOP, "");
    par_path = iniData.getStrMember(TRACEPAR_SEC, CHECK_UNCON_PATH, "");
    par_time = iniData.getStrMember(TRACEPAR_SEC, CHECK_HOLD_TIME, "");
    par_grade = iniData.getStrMember(TRACEPAR_SEC, SPEEDGRADE, "");
    par_stamp = iniData.getStrMember(TRACEPAR_SEC, STAMP, "");

    par_reportstyle.trim();
    par_reportstyle = removesemicolon(par_reportstyle);
    if (par_reportstyle.length() > 0) {
      int index = Integer.parseInt(par_reportstyle);
      parrptComboBox.setSelectedIndex(index);
    }

    par_worst.trim();
    par_worst = removesemicolon(par_worst);
    if (par_worst.length() > 0) {
      parwrsttxt.setText(par_worst);
      par_worst_int = Integer.parseInt(par_worst);
    }

    par_loop.trim();
    par_loop = removesemicolon(par_loop);
    if (par_loop.length() > 0) {
      if (par_loop.compareToIgnoreCase(CHECK) == 0) {
        parloopCheckBox.setSelected(true);
      }
      else {
        parloopCheckBox.setSelected(false);
      }
    }

    par_path.trim();
    par_path = removesemicolon(par_path);
    if (par_path.length() > 0) {
      if (par_path.compareToIgnoreCase(CHECK) == 0) {
        parpathCheckBox.setSelected(true);
      }
      else {
        parpathCheckBox.setSelected(false);
      }
    }

    par_time.trim();
    par_time = removesemicolon(par_time);
    if (par_time.length() > 0) {
      if (par_time.compareToIgnoreCase(CHECK) == 0) {
        partimeCheckBox.setSelected(true);
      }
      else {
        partimeCheckBox.setSelected(false);
      }
    }

    par_stamp.trim();
    par_stamp = removesemicolon(par_stamp);
    if (par_stamp.length() > 0) {
      if (par_stamp.compareToIgnoreCase(CHECK) == 0) {
        parstampCheckBox.setSelected(true);
      }
      else {
        parstampCheckBox.setSelected(false);
      }
    }

    par_grade.trim();
    par_grade = removesemicolon(par_grade);
    if (par_grade.length() > 0) {
      pargrade.setText(par_grade);
      // An empty grade leaves the field blank, and the OK handler then leaves out -sp.
      par_grade_int = Integer.parseInt(par_grade);
    }
  }

  /**
   * Leaves without writing any file.
   */
  void cancelButton_actionPerformed(ActionEvent e) {
    System.exit(0);
  }

  void helpButton_actionPerformed(ActionEvent e) {
    Info.callWinHlp(null);
  }

  /**
   * Handles the Before Route half, then the After Route half, then the INI file. A rejected entry
   * returns and leaves the dialog open, but whatever the Before Route half already did (its option
   * file, touch and updated fields) stays done.
   */
  void okButton_actionPerformed(ActionEvent e) {
    String buffer = "";
    aftermap = false;
    afterpar = false;

    int index = maprptComboBox.getSelectedIndex();
    buffer = String.valueOf(index);
    // The index as text is compared with the loaded style; when the section was missing, ""
    // against "0" differs, so the first OK marks the stage as changed.
    if (map_reportstyle.compareToIgnoreCase(buffer) != 0) {
      map_reportstyle = buffer;
      aftermap = true;
    }

    try {
      buffer = mapwrsttxt.getText();
      // The text is parsed and range-checked only when it differs from the saved text, so an
      // unchanged value is accepted as it is.
      if (map_worst.compareToIgnoreCase(buffer) != 0) {
        int result = Integer.parseInt(buffer);
        // Same 0–4096 range as the label shows; both out-of-range and non-numeric text restore the
        // last accepted count.
        if (result < 0 || result > 4096) {
          JOptionPane.showMessageDialog(null, buffer + 
              " is not valid entry for the Worst-Case Paths.",
              "Invalid Entry", JOptionPane.ERROR_MESSAGE);
          mapwrsttxt.setText(String.valueOf(map_worst_int));
          mapwrsttxt.repaint();
          return;
        }
        else {
          map_worst = buffer;
          aftermap = true;
        }
      }
    }
    catch (NumberFormatException f) {
      JOptionPane.showMessageDialog(null, buffer +
                                    " is not valid entry for the Worst-Case Paths.",
                                    "Invalid Entry", JOptionPane.ERROR_MESSAGE);
      mapwrsttxt.setText(String.valueOf(map_worst_int));
      mapwrsttxt.repaint();
      return;
    }

    if (maploopCheckBox.isSelected()) {
      buffer = CHECK;
    }
    else buffer = UNCHECK;
    if (map_loop.compareToIgnoreCase(buffer) != 0) {
      map_loop = buffer;
      aftermap = true;
    }

    if (mappathCheckBox.isSelected()) {
      buffer = CHECK;
    }
    else buffer = UNCHECK;
    if (map_path.compareToIgnoreCase(buffer) != 0) {
      map_path = buffer;
      aftermap = true;
    }

    // Option file for the Before Route stage, inside the -dir folder.
    String ampfile = cmdoptions.get("-dir") + File.separator +
                     cmdoptions.get("-amp");
    index = maprptComboBox.getSelectedIndex();
    // E.g. Verbose (0), count 10 and both boxes give "-v 10 -p -c"; Summary (1) with only the loop
    // box gives " -p", with a leading space.
    buffer = option[index];
    if (index != 1) {
      buffer += (" " + mapwrsttxt.getText());
    }
    if (maploopCheckBox.isSelected()) {
      buffer += " -p";
    }
    if (mappathCheckBox.isSelected()) {
      buffer += " -c";
    }
    // The option file is rewritten on every OK, even with no change; only the touch program
    // depends on aftermap.
    writeToFile(ampfile, buffer);
    if (aftermap) {
      // An empty -tcm name skips the touch program.
      String tchfile = (String)cmdoptions.get("-tcm");
      if (tchfile.length() > 0) {
        String touchFileName =
        cmdoptions.get("-dir") + File.separator +
        tchfile;
        String tghExeName;
        // The helper name gets ".exe" only when the OS name starts with "Windows".
        if (Info.OSNAME.startsWith("Windows"))
          tghExeName = cmdoptions.get("-bin") + File.separator + "tghfile.exe";
        else
          tghExeName = cmdoptions.get("-bin") + File.separator + "tghfile";
        try {
          // The program and the file are separate arguments, so paths may contain spaces; the
          // process is started and not waited for.
          Runtime.getRuntime().exec(new String[] {tghExeName, touchFileName});
        }
        catch (IOException ioe) {System.out.println(ioe.getMessage());}
      }
    }

    // After Route half: same compare-and-validate steps, plus speed grade, stamp and hold time.
    index = parrptComboBox.getSelectedIndex();
    buffer = String.valueOf(index);
    if (par_reportstyle.compareToIgnoreCase(buffer) != 0) {
      par_reportstyle = buffer;
      afterpar = true;
    }

    try {
      buffer = parwrsttxt.getText();
      if (par_worst.compareToIgnoreCase(buffer) != 0) {
        int result = Integer.parseInt(buffer);
        if (result < 0 || result > 4096) {
          JOptionPane.showMessageDialog(null, buffer + 
              " is not valid entry for the Worst-Case Paths.",
              "Invalid Entry", JOptionPane.ERROR_MESSAGE);
          parwrsttxt.setText(String.valueOf(par_worst_int));
          parwrsttxt.repaint();
          return;
        }
        else {
          par_worst = buffer;
          afterpar = true;
        }
      }
    }
    catch (NumberFormatException f) {
      JOptionPane.showMessageDialog(null, buffer + 
          " is not valid entry for the Worst-Case Paths.",
          "Invalid Entry", JOptionPane.ERROR_MESSAGE);
      parwrsttxt.setText(String.valueOf(par_worst_int));
      parwrsttxt.repaint();
      return;
    }

    // A changed, non-empty speed grade must be a number; an empty one leaves out -sp.
    try {
      buffer = pargrade.getText();
      if (par_grade.compareToIgnoreCase(buffer) != 0) {
        // The field's text replaces par_grade even when empty, so clearing the grade counts as a
        // change.
        if (buffer.length() > 0) par_grade_int = Integer.parseInt(buffer);
        par_grade = buffer;
        afterpar = true;
      }
    }
    catch (NumberFormatException f) {
      JOptionPane.showMessageDialog(null, buffer + 
          " is not valid entry for the Override speed grade.",
          "Invalid Entry", JOptionPane.ERROR_MESSAGE);
      pargrade.setText(par_grade);
      pargrade.repaint();
      return;
    }

    if (parloopCheckBox.isSelected()) {
      buffer = CHECK;
    }
    else buffer = UNCHECK;
    if (par_loop.compareToIgnoreCase(buffer) != 0) {
      par_loop = buffer;
      afterpar = true;
    }

    if (parstampCheckBox.isSelected()) {
      buffer = CHECK;
    }
    else buffer = UNCHECK;
    if (par_stamp.compareToIgnoreCase(buffer) != 0) {
      par_stamp = buffer;
      afterpar = true;
    }

    if (parpathCheckBox.isSelected()) {
      buffer = CHECK;
    }
    else buffer = UNCHECK;
    if (par_path.compareToIgnoreCase(buffer) != 0) {
      par_path = buffer;
      afterpar = true;
    }

    if (partimeCheckBox.isSelected()) {
      buffer = CHECK;
    }
    else buffer = UNCHECK;
    if (par_time.compareToIgnoreCase(buffer) != 0) {
      par_time = buffer;
      afterpar = true;
    }

    // Option file for the After Route stage. E.g. Error (2), count 5, hold time, stamp, grade 3
    // and project "design" give "-e 5 -hld -sm design -sp 3"; flags are added in the order -p, -c,
    // -hld, -sm, -sp.
    String artfile = cmdoptions.get("-dir") + File.separator +
                     cmdoptions.get("-art");
    index = parrptComboBox.getSelectedIndex();
    buffer = option[index];
    if (index != 1) {
      buffer += (" " + parwrsttxt.getText());
    }
    if (parloopCheckBox.isSelected()) {
      buffer += " -p";
    }
    if (parpathCheckBox.isSelected()) {
      buffer += " -c";
    }
    if (partimeCheckBox.isSelected()) {
      buffer += " -hld";
    }
    if (parstampCheckBox.isSelected()) {
      buffer += (" -sm " + project);
    }
    String tmp = pargrade.getText();
    if (tmp.length() > 0) {
      buffer += (" -sp " + tmp);
    }
    writeToFile (artfile,  buffer);
    if (afterpar) {
      // Touch file for this stage comes from -tcp; an empty name skips the helper.
      String tchfile = (String)cmdoptions.get("-tcp");
      if (tchfile.length() > 0) {
        String touchFileName =
        cmdoptions.get("-dir") + File.separator +
        tchfile;
        String tghExeName;
        if (Info.OSNAME.startsWith("Windows"))
          tghExeName = cmdoptions.get("-bin") + File.separator + "tghfile.exe";
        else
          tghExeName = cmdoptions.get("-bin") + File.separator + "tghfile";
        try {
          Runtime.getRuntime().exec(new String[] {tghExeName, touchFileName});
        }
        catch (IOException ioe) {System.out.println(ioe.getMessage());}
      }
    }
    // The INI file is rewritten only when at least one stage changed, and only after both option
    // files are written.
    if (aftermap || afterpar) writeToINIFile(lcifile);
    System.exit(0);

  }


  /**
   * Overwrites the file with the option line followed by an empty line; a file that cannot be
   * written is printed and ends the process with status 1.
   */
  void writeToFile(String filename, String buffer) {
    try {
      // FileWriter truncates any earlier content; autoflush is on, and close flushes the rest.
      PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(filename)), true);
      writer.println(buffer);
      writer.println();
      writer.close();
    }
    catch(IOException e) {System.out.println(e); System.exit(1);}

  }

  /**
   * Validates on Enter using the event's action command, which for a text field is its text. A
   * valid value updates only the fallback count; the saved text and the change flag are handled by
   * OK.
   */
  void mapwrsttxt_actionPerformed(ActionEvent e) {
    String s = "";
    try {
      s = e.getActionCommand();
      int result = Integer.parseInt(s);
      if (result < 0 || result > 4096) {
        JOptionPane.showMessageDialog(null, s + 
            " is not valid entry for the Worst-Case Paths.",
            "Invalid Entry", JOptionPane.ERROR_MESSAGE);
        mapwrsttxt.setText(String.valueOf(map_worst_int));
        mapwrsttxt.repaint();
      }
      else map_worst_int = result;
    }
    catch (NumberFormatException f) {
      JOptionPane.showMessageDialog(null, s +
          " is not valid entry for the Worst-Case Paths.",
          "Invalid Entry", JOptionPane.ERROR_MESSAGE);
      mapwrsttxt.setText(String.valueOf(map_worst_int));
      mapwrsttxt.repaint();
      return;
    }
  }

  /**
   * Same Enter validation for the After Route worst-case field, keeping par_worst_int as its
   * fallback.
   */
  void parwrsttxt_actionPerformed(ActionEvent e) {
    String s = "";
    try {
      s = e.getActionCommand();
      int result = Integer.parseInt(s);
      if (result < 0 || result > 4096) {
        JOptionPane.showMessageDialog(null, s + 
            " is not valid entry for the Worst-Case Paths.",
            "Invalid Entry", JOptionPane.ERROR_MESSAGE);
        parwrsttxt.setText(String.valueOf(par_worst_int));
        parwrsttxt.repaint();
      }
      else par_worst_int = result;
    }
    catch (NumberFormatException f) {
      JOptionPane.showMessageDialog(null, s + 
          " is not valid entry for the Worst-Case Paths.",
          "Invalid Entry", JOptionPane.ERROR_MESSAGE);
      parwrsttxt.setText(String.valueOf(par_worst_int));
      parwrsttxt.repaint();
      return;
    }
  }


  /**
   * Closing the window exits without writing, like Cancel; the superclass runs first so normal
   * window handling still happens.
   */
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      System.exit(0);
    }
  }

  /**
   * Copies the INI file through a temp file, replacing the body of a changed trace section and
   * copying all other lines; the original is then deleted and the temp file renamed over it. A
   * failure is printed and ends the process with status 1.
   */
  void writeToINIFile(String filename) {
    // print_section is false while inside a section being replaced, so its old key lines are
    // dropped until the next header; the two printed flags record whether each section was found.
    boolean print_section = true;
    boolean mapprinted = false;
    boolean parprinted = false;
    String strLine = "";
    String section = "";

    try {
      File ini_file = new File(filename);
      tmp_file = File.createTempFile("Ini_", null, ini_file.getParentFile());

      BufferedReader reader = new BufferedReader(new FileReader(filename));
      PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(tmp_file)), true);

      while ( (strLine = reader.readLine()) != null) {
        // Every line is written back trimmed, so indentation in the INI file is not kept.
        strLine = strLine.trim();
        // Comments and blank lines are always copied, even inside a replaced section, so old
        // comments there survive the rewrite.
        if (strLine.startsWith(";") || strLine.length() == 0) {
          writer.println(strLine);
          continue;
        }
        // Any line that is not a bracketed header is a key line of the current section.
        if (!(strLine.length() != 0 &&
              strLine.startsWith("[") &&
              strLine.charAt(strLine.length() - 1) == ']')) {
          if (print_section) {
            writer.println(strLine);
          }
          continue;
        }
        // Section names are trimmed and compared case-insensitively, so "[ trace map ]" matches
        // TRACE MAP.
        section = strLine.substring( 1, strLine.length()-1).trim();
        // A section is replaced only when its stage changed; otherwise its header and keys are
        // copied unchanged.
        if (section.compareToIgnoreCase(TRACEMAP_SEC) == 0 &&
            aftermap) {
          writer.println(strLine);
          writer.println("Report_Style = " + map_reportstyle + ";");
          writer.println("Worst_Case_Paths = " + map_worst + ";");
          writer.println("Report_Timing_Loop = " + map_loop + ";");
          writer.println("Check_Unconstraint_Path = " + map_path + ";");
          print_section = false;
          mapprinted = true;
        }
        else if (section.compareToIgnoreCase(TRACEPAR_SEC) == 0 &&
                 afterpar) {
          writer.println(strLine);
          writer.println("Report_Style = " + par_reportstyle + ";");
          writer.println("Worst_Case_Paths = " + par_worst + ";");
          writer.println("Report_Timing_Loop = " + par_loop + ";");
          writer.println("Check_Hold_Time = " + par_time + ";");
          writer.println("Check_Unconstraint_Path = " + par_path + ";");
          // Either branch writes the same line for an empty grade, "Override_Speed_Grade = ;".
          if (par_grade.length() > 0)
            writer.println("Override_Speed_Grade = " + par_grade + ";");
          else
            writer.println("Override_Speed_Grade = ;");
          writer.println("Generate_Stamp_Output = " + par_stamp + ";");
          print_section = false;
          parprinted = true;
        }
        else {
          writer.println(strLine);
          print_section = true;
        }
      }

      // A changed stage whose section was not in the file is appended at the end after a blank
      // line.
      if (aftermap && !mapprinted) {
        writer.println("");
        writer.println("[" + TRACEMAP_SEC + "]");
        writer.println("Report_Style = " + map_reportstyle + ";");
        writer.println("Worst_Case_Paths = " + map_worst + ";");
        writer.println("Report_Timing_Loop = " + map_loop + ";");
        writer.println("Check_Unconstraint_Path = " + map_path + ";");
      }

      if (afterpar && !parprinted) {
        writer.println("");
        writer.println("[" + TRACEPAR_SEC + "]");
        writer.println("Report_Style = " + par_reportstyle + ";");
        writer.println("Worst_Case_Paths = " + par_worst + ";");
        writer.println("Report_Timing_Loop = " + par_loop + ";");
        writer.println("Check_Hold_Time = " + par_time + ";");
        writer.println("Check_Unconstraint_Path = " + par_path + ";");
        writer.println("Override_Speed_Grade = " + par_grade + ";");
        writer.println("Generate_Stamp_Output = " + par_stamp + ";");
      }

      // Both streams are closed before the delete and rename, so the temp file is complete and the
      // original is no longer open.
      writer.close();
      reader.close();
      // The temp file is in the INI file's own folder, so the rename stays on one file system.
      if (!ini_file.delete() || !tmp_file.renameTo(ini_file))
        throw new IOException("cannot replace " + filename);
    }
    catch (IOException e) {
      System.out.println(e);
      System.exit(1);
    }
  }


  //Remove the semicolon at the end of string
  String removesemicolon(String buffer) {
    // Only one trailing semicolon is removed, e.g. "5;" becomes "5" and "5;;" becomes "5;".
    if (buffer.endsWith(";"))
      buffer = buffer.substring(0, buffer.length()-1);
    return buffer;
  }


	/**
	 * Enter in the speed-grade field does nothing here; the grade is checked only in the OK
	 * handler.
	 */
	void pargrade_actionPerformed(ActionEvent e) {
		
	}
}
