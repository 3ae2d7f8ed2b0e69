/*
 * Drives the trace options dialog end to end: each test writes a project file, starts the dialog
 * through main with command-line paths, works its controls on the event thread, then checks the
 * option files, the saved profile and the exit status. A class-wide security manager turns
 * System.exit into a recorded status plus a SecurityException, so the JVM survives and act
 * swallows the exception. Output of programs run from the -bin folder is awaited by polling.
 */
package ellelor;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class traceDlgTest {
  /**
   * Resolved against the working directory, so tests must run from the folder holding stubs.
   */
  static final String STUBS = new File("stubs").getAbsolutePath();
  /**
   * Set on the event thread and read by the test thread, hence volatile; null means no exit since
   * the last reset.
   */
  static volatile Integer exitStatus;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The empty checkPermission grants everything else, so only exit is trapped, and the throw stops
   * the exiting code at that call.
   */
  @BeforeClass public static void trapExit() {
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {}
      public void checkExit(int status) {
        exitStatus = status;
        throw new SecurityException("exit " + status);
      }
    });
  }

  @AfterClass public static void freeExit() {
    System.setSecurityManager(null);
  }

  /**
   * Keeps a dialog or message left by one test from being found by start or act in the next.
   */
  @After public void closeWindows() throws Exception {
    SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  /**
   * lci("or3t20", ROUTE) gives map report index 1, 10 paths, loop off and path on, then ROUTE,
   * then an OTHER section that saving must keep; a route of "" leaves the route section out.
   */
  static String lci(String partType, String route) {
    return "; project\n[DEVICE]\nPartType = " + partType + "\n\n"
        + "[TRACE MAP]\nReport_Style = 1;\nWorst_Case_Paths = 10;\nReport_Timing_Loop = uncheck;\n"
        + "Check_Unconstraint_Path = check;\n\n" + route + "[OTHER]\nKey = value\n";
  }

  static final String ROUTE = "[TRACE ROUTE]\nReport_Style = 0;\nWorst_Case_Paths = 7;\n"
      + "Report_Timing_Loop = check;\nCheck_Hold_Time = check;\nCheck_Unconstraint_Path = uncheck;\n"
      + "Override_Speed_Grade = 2;\nGenerate_Stamp_Output = uncheck;\n\n";

  /** Writes dir/proj.lci and starts the dialog through main, as the design flow does. */
  static traceDlg start(File dir, String lci, String bin) throws Exception {
    Files.writeString(new File(dir, "proj.lci").toPath(), lci);
    String[] args = {"-lci", "proj.lci", "-dir", dir.getPath(), "-amp", "proj.amp", "-art", "proj.art",
                     "-tcm", "proj.tcm", "-tcp", "proj.tcp", "-bin", bin};
    exitStatus = null;
    // Returns only if main shows the dialog without blocking; the showing traceDlg is then picked
    // from all windows.
    SwingUtilities.invokeAndWait(() -> traceDlg.main(args));
    for (Window w : Window.getWindows())
      if (w instanceof traceDlg && w.isShowing()) return (traceDlg) w;
    throw new AssertionError("no dialog shown");
  }

  /** Runs r on the event thread, closes each "Invalid Entry" message it shows, returns their count. */
  static int act(Runnable r) throws Exception {
    AtomicBoolean done = new AtomicBoolean();
    // invokeLater, not invokeAndWait: a message opened by r blocks the event thread until closed,
    // so the test thread must stay free to dispose it. The catch absorbs the trapped exit, and
    // finally ends the poll either way.
    SwingUtilities.invokeLater(() -> {
      try { r.run(); } catch (SecurityException exit) {} finally { done.set(true); }
    });
    int messages = 0;
    // Each disposed message is counted once, since it no longer shows on the next pass.
    while (!done.get()) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && "Invalid Entry".equals(((JDialog) w).getTitle())) {
          w.dispose();
          messages++;
        }
      Thread.sleep(20);
    }
    return messages;
  }

  static void waitFor(File f) throws Exception {
    // Waits at most 500 × 20 ms, about ten seconds, then fails naming the file.
    for (int i = 0; i < 500 && !f.exists(); i++) Thread.sleep(20);
    assertTrue(f + " made", f.exists());
  }

  static String firstLine(File f) throws Exception {
    return Files.readAllLines(f.toPath()).get(0);
  }

  @Test public void startShowsTheProjectSettings() throws Exception {
    // Report_Style 1 selects index 1, "10;" shows as 10, check and uncheck set the boxes;
    // Check_Hold_Time is check, so the box is selected, yet it is disabled for the or2c part.
    traceDlg d = start(tmp.getRoot(), lci("or2c15a", ROUTE), STUBS);
    assertEquals("TRACE Options", d.getTitle());
    assertEquals(1, d.maprptComboBox.getSelectedIndex());
    assertEquals("10", d.mapwrsttxt.getText());
    assertFalse(d.maploopCheckBox.isSelected());
    assertTrue(d.mappathCheckBox.isSelected());
    assertEquals(0, d.parrptComboBox.getSelectedIndex());
    assertEquals("7", d.parwrsttxt.getText());
    assertTrue(d.parloopCheckBox.isSelected());
    assertFalse(d.parpathCheckBox.isSelected());
    assertEquals("2", d.pargrade.getText());
    assertTrue(d.partimeCheckBox.isSelected());
    assertFalse("or2c offers no hold-time check", d.partimeCheckBox.isEnabled());
  }

  @Test public void okWritesOptionsTouchesAndSavesSettings() throws Exception {
    File dir = tmp.getRoot();
    traceDlg d = start(dir, lci("or3t20", ROUTE), STUBS);
    assertEquals(0, act(() -> {
      d.maprptComboBox.setSelectedIndex(0);
      d.mapwrsttxt.setText("12");
      d.maploopCheckBox.setSelected(true);
      d.mappathCheckBox.setSelected(false);
      d.parrptComboBox.setSelectedIndex(2);
      d.parwrsttxt.setText("5");
      d.parloopCheckBox.setSelected(false);
      d.parpathCheckBox.setSelected(true);
      d.parstampCheckBox.setSelected(true);
      d.pargrade.setText("3");
      d.okButton.doClick();
    }));
    assertEquals(Integer.valueOf(0), exitStatus);
    // Map index 0, 12 paths, loop on and path off give "-v 12 -p"; route index 2, 5 paths, loop
    // off, path on, hold, stamp and grade 3 give "-e 5 -c -hld -sm proj -sp 3".
    assertEquals("-v 12 -p", firstLine(new File(dir, "proj.amp")));
    assertEquals("-e 5 -c -hld -sm proj -sp 3", firstLine(new File(dir, "proj.art")));
    // Made asynchronously by a program from the -bin folder, so they are awaited rather than
    // checked at once.
    waitFor(new File(dir, "proj.tcm"));
    waitFor(new File(dir, "proj.tcp"));
    IniProfile ini = new IniProfile(new File(dir, "proj.lci").getPath());
    // Values are saved with a trailing semicolon, and the DEVICE and OTHER sections survive the
    // rewrite.
    assertEquals("0;", ini.getStrMember("TRACE MAP", "Report_Style", ""));
    assertEquals("12;", ini.getStrMember("TRACE MAP", "Worst_Case_Paths", ""));
    assertEquals("check;", ini.getStrMember("TRACE MAP", "Report_Timing_Loop", ""));
    assertEquals("uncheck;", ini.getStrMember("TRACE MAP", "Check_Unconstraint_Path", ""));
    assertEquals("2;", ini.getStrMember("TRACE ROUTE", "Report_Style", ""));
    assertEquals("5;", ini.getStrMember("TRACE ROUTE", "Worst_Case_Paths", ""));
    assertEquals("3;", ini.getStrMember("TRACE ROUTE", "Override_Speed_Grade", ""));
    assertEquals("check;", ini.getStrMember("TRACE ROUTE", "Generate_Stamp_Output", ""));
    assertEquals("or3t20", ini.getStrMember("DEVICE", "PartType", ""));
    assertEquals("value", ini.getStrMember("OTHER", "Key", ""));
  }

  @Test public void okRefusesABadWorstCaseCount() throws Exception {
    File dir = tmp.getRoot();
    String before = lci("or3t20", ROUTE);
    traceDlg d = start(dir, before, STUBS);
    // 4097 is one above the largest accepted count and "x" is no number; each gives one message
    // and the field returns to 10.
    for (String bad : new String[] {"4097", "x"}) {
      assertEquals(1, act(() -> { d.mapwrsttxt.setText(bad); d.okButton.doClick(); }));
      assertEquals("10", d.mapwrsttxt.getText());
    }
    assertNull(exitStatus);
    assertTrue(d.isShowing());
    // Validation comes before any output: no option file is written and the profile is unchanged.
    assertArrayEquals(new String[] {"proj.lci"}, dir.list());
    assertEquals(before, Files.readString(new File(dir, "proj.lci").toPath()));
  }

  @Test public void cancelAndClosingChangeNothing() throws Exception {
    File dir = tmp.getRoot();
    String before = lci("or3t20", ROUTE);
    traceDlg d = start(dir, before, STUBS);
    // Cancel and closing both exit with status 0 and discard the edited 20.
    act(() -> { d.mapwrsttxt.setText("20"); d.cancelButton.doClick(); });
    assertEquals(Integer.valueOf(0), exitStatus);
    exitStatus = null;
    act(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
    assertEquals(Integer.valueOf(0), exitStatus);
    assertArrayEquals(new String[] {"proj.lci"}, dir.list());
    assertEquals(before, Files.readString(new File(dir, "proj.lci").toPath()));
  }

  @Test public void enterChecksTheWorstCaseCount() throws Exception {
    traceDlg d = start(tmp.getRoot(), lci("or3t20", ROUTE), STUBS);
    // postActionEvent acts as Enter. Counts 0 through 4096 are kept, -1 and 5000 refused, and a
    // refusal restores the last accepted text, so "y" brings back 4096.
    assertEquals(1, act(() -> { d.mapwrsttxt.setText("-1"); d.mapwrsttxt.postActionEvent(); }));
    assertEquals("10", d.mapwrsttxt.getText());
    assertEquals(0, act(() -> { d.mapwrsttxt.setText("4096"); d.mapwrsttxt.postActionEvent(); }));
    assertEquals(1, act(() -> { d.mapwrsttxt.setText("y"); d.mapwrsttxt.postActionEvent(); }));
    assertEquals("last accepted count", "4096", d.mapwrsttxt.getText());
    assertEquals(1, act(() -> { d.parwrsttxt.setText("5000"); d.parwrsttxt.postActionEvent(); }));
    assertEquals("7", d.parwrsttxt.getText());
    assertEquals(0, act(() -> { d.parwrsttxt.setText("0"); d.parwrsttxt.postActionEvent(); }));
    assertEquals("0", d.parwrsttxt.getText());
    assertNull(exitStatus);
  }

  @Test public void helpAsksTheViewerForTheHelpFile() throws Exception {
    // Deleting first keeps a log from an earlier run from satisfying waitFor.
    File log = new File("winhlp32.log");
    log.delete();
    traceDlg d = start(tmp.getRoot(), lci("or3t20", ROUTE), STUBS);
    act(() -> d.helpButton.doClick());
    waitFor(log);
    assertTrue(Files.readString(log.toPath()).contains("introduction.hlp"));
    assertNull(exitStatus);
    assertTrue(d.isShowing());
  }

  @Test public void att1OffersNoHoldTimeCheck() throws Exception {
    traceDlg d = start(tmp.getRoot(), lci("att1c20", ROUTE), STUBS);
    assertFalse(d.partimeCheckBox.isEnabled());
  }

  @Test public void okChecksTheSpeedGrade() throws Exception {
    File dir = tmp.getRoot();
    String before = lci("or3t20", ROUTE);
    traceDlg d = start(dir, before, STUBS);
    // "abc" is refused with nothing written; an empty grade is accepted, leaves -sp off the route
    // line and is saved as a bare ";".
    assertEquals(1, act(() -> { d.pargrade.setText("abc"); d.okButton.doClick(); }));
    assertEquals("2", d.pargrade.getText());
    assertNull(exitStatus);
    assertFalse(new File(dir, "proj.art").exists());
    assertEquals(before, Files.readString(new File(dir, "proj.lci").toPath()));
    assertEquals(0, act(() -> { d.pargrade.setText(""); d.okButton.doClick(); }));
    assertEquals(Integer.valueOf(0), exitStatus);
    assertEquals("-v 7 -p -hld", firstLine(new File(dir, "proj.art")));
    assertEquals(";", new IniProfile(new File(dir, "proj.lci").getPath()).getStrMember("TRACE ROUTE", "Override_Speed_Grade", ""));
  }

  @Test public void okAppendsAMissingRouteSectionWhole() throws Exception {
    File dir = tmp.getRoot();
    // No TRACE ROUTE section exists, so OK must add it with grade 4 and stamp checked.
    traceDlg d = start(dir, lci("or3t20", ""), STUBS);
    act(() -> { d.pargrade.setText("4"); d.parstampCheckBox.setSelected(true); d.okButton.doClick(); });
    IniProfile ini = new IniProfile(new File(dir, "proj.lci").getPath());
    assertEquals("4;", ini.getStrMember("TRACE ROUTE", "Override_Speed_Grade", ""));
    assertEquals("check;", ini.getStrMember("TRACE ROUTE", "Generate_Stamp_Output", ""));
  }

  @Test public void okKeepsTheLciOnAnotherFileSystemThanTmp() throws Exception {
    // /dev/shm must exist; the project folder there lies apart from the system temp folder.
    File dir = Files.createTempDirectory(Path.of("/dev/shm"), "trace").toFile();
    try {
      traceDlg d = start(dir, lci("or3t20", ROUTE), STUBS);
      act(() -> { d.mapwrsttxt.setText("3"); d.okButton.doClick(); });
      IniProfile ini = new IniProfile(new File(dir, "proj.lci").getPath());
      assertEquals("3;", ini.getStrMember("TRACE MAP", "Worst_Case_Paths", ""));
    }
    finally {
      for (File f : dir.listFiles()) f.delete();
      dir.delete();
    }
  }

  @Test public void okTouchesWithSpacesInFolders() throws Exception {
    // Both folders contain a space; tghfile is copied so the touch program runs from the spaced
    // bin folder.
    File dir = tmp.newFolder("my project");
    File bin = tmp.newFolder("my bin");
    Files.copy(Path.of(STUBS, "tghfile"), bin.toPath().resolve("tghfile"));
    traceDlg d = start(dir, lci("or3t20", ROUTE), bin.getPath());
    act(() -> { d.mapwrsttxt.setText("3"); d.parwrsttxt.setText("3"); d.okButton.doClick(); });
    waitFor(new File(dir, "proj.tcm"));
    waitFor(new File(dir, "proj.tcp"));
  }
}
