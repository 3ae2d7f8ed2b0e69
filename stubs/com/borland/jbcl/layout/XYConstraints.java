// Stand-in for JBuilder's JBCL layout class XYConstraints, which no registry serves: the place and
// size of one component in an XYLayout, with only what traceDlg uses.
package com.borland.jbcl.layout;

public class XYConstraints
{
  int x, y, width, height;

  public XYConstraints(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
