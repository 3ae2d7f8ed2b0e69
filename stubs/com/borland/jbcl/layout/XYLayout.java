// Stand-in for JBuilder's JBCL layout class XYLayout, which no registry serves: it puts each
// component at its XYConstraints' x,y inside the container's insets, with that width and height.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

public class XYLayout implements LayoutManager2
{
  HashMap constraints = new HashMap();

  public void addLayoutComponent(Component comp, Object constraint)
  {
    constraints.put(comp, constraint);
  }

  public void addLayoutComponent(String name, Component comp) {}

  public void removeLayoutComponent(Component comp)
  {
    constraints.remove(comp);
  }

  public void layoutContainer(Container parent)
  {
    Insets in = parent.getInsets();
    Component[] comps = parent.getComponents();
    for (int i = 0; i < comps.length; i++) {
      XYConstraints xy = (XYConstraints)constraints.get(comps[i]);
      if (xy != null)
        comps[i].setBounds(in.left + xy.x, in.top + xy.y, xy.width, xy.height);
    }
  }

  // The extent of the components plus the insets, so that pack() shows them all.
  public Dimension preferredLayoutSize(Container parent)
  {
    Insets in = parent.getInsets();
    Component[] comps = parent.getComponents();
    int width = 0, height = 0;
    for (int i = 0; i < comps.length; i++) {
      XYConstraints xy = (XYConstraints)constraints.get(comps[i]);
      if (xy != null) {
        width = Math.max(width, xy.x + xy.width);
        height = Math.max(height, xy.y + xy.height);
      }
    }
    return new Dimension(in.left + width + in.right, in.top + height + in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return preferredLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container parent)
  {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container parent) { return 0.5f; }

  public float getLayoutAlignmentY(Container parent) { return 0.5f; }

  public void invalidateLayout(Container parent) {}
}
