/*
 * Tests WaterTap by driving its panel directly: setting the velocity and dropOffset fields by
 * hand, sending it mouse wheel events, and painting it into an off-screen image through a Graphics
 * that records every drawn string in texts. JUnit builds a new instance for each test, so texts
 * starts empty every time.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;
import javax.swing.JFrame;

import org.junit.Test;

public class WaterTapTest
{
  List<String> texts = new ArrayList<String>();

  // Paints the panel as the window does and returns the picture; the drawn strings go to texts.
  BufferedImage paint(WaterTap w)
  {
    BufferedImage img = new BufferedImage(200, 500, BufferedImage.TYPE_INT_RGB);
    Graphics g = new DebugGraphics(img.createGraphics()) {
      public void drawString(String s, int x, int y) {
        texts.add(s);
        super.drawString(s, x, y);
      }
    };
    w.panel.setSize(200, 500);
    w.panel.paint(g);
    return img;
  }

  /**
   * Returns true on the first pixel whose RGB exactly equals the colour, and false only after
   * scanning the whole image.
   */
  boolean has(BufferedImage img, Color c)
  {
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = 0; y < img.getHeight(); y++)
        if (img.getRGB(x, y) == c.getRGB()) return true;
    return false;
  }

  /**
   * Velocity is set first so that each wheel notch is measured from a known value; the sign of
   * rotation picks the direction.
   */
  void wheel(WaterTap w, double from, int rotation)
  {
    w.velocity = from;
    w.panel.dispatchEvent(new MouseWheelEvent(w.panel, MouseEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0,
        false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
  }

  @Test
  public void mainShowsTheWindowAndRunsTheBeads() throws Exception
  {
    WaterTap.main(new String[0]);
    JFrame frame = null;
    for (Frame f : Frame.getFrames())
      if (f.getTitle().equals("WaterTap: 水道の蛇口 [Ver 1.0]")) frame = (JFrame) f;
    assertNotNull(frame);
    assertTrue(frame.isVisible());
    WaterTap w = (WaterTap) frame.getContentPane().getComponent(0);
    // Polls for up to two seconds, every 10 ms, until the animation thread changes dropOffset.
    double start = w.dropOffset;
    long end = System.currentTimeMillis() + 2000;
    while (w.dropOffset == start && System.currentTimeMillis() < end) Thread.sleep(10);
    double moved = w.dropOffset;
    assertNotEquals(start, moved, 0);
    // The offset must stay between dropStart and one dropSpacing beyond it.
    assertTrue(moved >= w.dropStart && moved <= w.dropStart + w.dropSpacing);
    frame.dispose();
  }

  @Test
  public void readoutsFollowVelocityAndOutlet()
  {
    WaterTap w = new WaterTap("Win");
    // At 100 mm/s, the four readouts must match these strings exactly, including their decimal
    // places.
    w.velocity = 100;
    paint(w);
    assertTrue(texts.toString(), texts.contains("v0 : 100.0 (mm/s)"));
    assertTrue(texts.contains("d  : 3.470 (mm) at h = 100 mm"));
    assertTrue(texts.contains("Q1 : 13.273 (cc/s)"));
    assertTrue(texts.contains("Q2 : 34.404 (m3/月)"));
  }

  @Test
  public void wheelStepsAndLimitsVelocity()
  {
    WaterTap w = new WaterTap("Win");
    // The expected results: 100 up gives 110, 10 up gives 20, 10 down gives 9, and 1000 and 0 hold
    // at their limits.
    wheel(w, 100, 1);
    assertEquals(110, w.velocity, 0);
    wheel(w, 10, 1);
    assertEquals(20, w.velocity, 0);
    wheel(w, 10, -1);
    assertEquals(9, w.velocity, 0);
    wheel(w, 1000, 1);
    assertEquals(1000, w.velocity, 0);
    wheel(w, 0, -1);
    assertEquals(0, w.velocity, 0);
    // At velocity 0, no cyan pixel may be painted.
    assertFalse(has(paint(w), Color.CYAN));
  }

  @Test
  public void beadsShowAtFractionalOffset()
  {
    WaterTap w = new WaterTap("Win");
    w.velocity = 110;
    // A non-integer offset must still draw magenta beads.
    w.dropOffset = 11.25;
    assertTrue(has(paint(w), Color.MAGENTA));
  }

  @Test
  public void appletHostStartsIt()
  {
    // Starts the component as an applet host would; init must install the panel and start the
    // thread.
    WaterTap w = new WaterTap();
    w.init();
    assertSame(w.panel, w.getContentPane().getComponent(0));
    assertTrue(w.thread.isAlive());
  }
}
