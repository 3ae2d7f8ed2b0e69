/*
 * Checks IniProfile's reading of a profile file, lookup with a default, updating and writing back,
 * by writing a small file into a temporary folder and reading it again after writeToFile. The
 * cases pin down that section and key names match regardless of case, values are trimmed, and text
 * after the first '=' is kept whole.
 */
package ellelor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniProfileTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void readGetSetWriteAndReadBack() throws Exception {
    File f = tmp.newFile("p.lci");
    // The lower-case "[device]" header repeats the section, yet Speed is still found under
    // "Device"; "Family" has no '=' and reads as an empty value, not the default.
    Files.writeString(f.toPath(), "; note\n[Device]\n PartType = or2t15 \nFamily\n[device]\nSpeed = 3\n");
    IniProfile ini = new IniProfile(f.getPath());
    assertEquals("or2t15", ini.getStrMember("DEVICE", "parttype", "none"));
    assertEquals("", ini.getStrMember("device", "Family", "none"));
    assertEquals("3", ini.getStrMember("Device", "Speed", "none"));
    assertEquals("none", ini.getStrMember("Device", "Missing", "none"));
    assertEquals("none", ini.getStrMember("Missing", "PartType", "none"));
    ini.setStrMember("DEVICE", "PARTTYPE", "or2c10");
    ini.setStrMember("TRACE MAP", "Report_Style", "1;");
    ini.writeToFile();
    IniProfile back = new IniProfile(f.getPath());
    assertEquals("or2c10", back.getStrMember("Device", "PartType", ""));
    assertEquals("3", back.getStrMember("Device", "Speed", ""));
    assertEquals("1;", back.getStrMember("trace map", "report_style", ""));
  }

  @Test public void itemKeepsTextAfterTheFirstEquals() throws Exception {
    File f = tmp.newFile("p.lci");
    Files.writeString(f.toPath(), "[Files]\nPath = a=b\n=x\n");
    IniProfile ini = new IniProfile(f.getPath());
    assertEquals("a=b", ini.getStrMember("Files", "Path", ""));
    assertEquals("", ini.getStrMember("Files", "x", "none"));
    ini.writeToFile();
    assertEquals("a=b", new IniProfile(f.getPath()).getStrMember("Files", "Path", ""));
  }
}
