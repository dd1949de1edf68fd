/*
 * Draws a tap spout and a falling water stream whose width narrows as it falls, with text readouts
 * of the start velocity, the stream diameter at 100 mm, the flow rate and the monthly volume. The
 * mouse wheel changes the velocity, and each change repaints the panel. A background thread
 * started in init shifts dropOffset every 50 ms and repaints, so magenta drops move down the
 * stream. The paint code, the wheel listener and the thread all share velocity and dropOffset.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DecimalFormat;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class WaterTap extends JApplet implements Runnable
{
  static String version = "[Ver 1.0]";
  static int appletMode = 1;      // appletMode 0: Application

  WaterTap	applet = this;
  Thread	thread = null;

  JPanel	panel;
  int width, height, xCenter, yCenter;

  double scale = 1;
  double gravity = 9800;    // mm / sec^2
  double diameter = 13;     // 口径 (mm)
  volatile double velocity = 100;    // 流速 (mm/sec) 100
  double flowRate;
  double monthlyFlow;
  /**
   * paint1 draws a drop at each row i at or past dropStart where i minus the truncated offset is a
   * multiple of dropSpacing, and run keeps dropOffset between dropStart and one spacing beyond it.
   */
  volatile double dropStart = 6, dropOffset = 6, dropSpacing = 50;


/*====================================
 *	Main Method
  ====================================*/

  public static void main(String[] args)
  {
    appletMode = 0;
    JFrame f = new JFrame("WaterTap: 水道の蛇口 " + version);
    // This constructor calls init itself, because a JFrame does not run applet lifecycle methods.
    f.getContentPane().add(new WaterTap("Win"));
    f.setSize(200, 500);
    f.setVisible(true);
    f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
  }

  public WaterTap() {}		// for Applet

  public WaterTap(String java)
  {
    init();
  }

/*====================================
 *	Graphics Processing
  ====================================*/

  /**
   * void init()
   * Applet Method
   */
  public void init()
  {
    Container cp = getContentPane();
    panel = new JPanel() {
      public void paint(Graphics g) {
        super.paint(g);
        width = getWidth(); height = getHeight();
        xCenter = width / 2; yCenter = height / 4;
        paint1(g);
      }
    };
    cp.add(panel);
    panel.requestFocus();
    // マウスホイールの動き
    panel.addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent me) {
        int rotate = me.getWheelRotation();
        // Near zero the wheel steps by 1, otherwise by 10: at 10, wheel up gives 9 but wheel down
        // gives 20, and at 5, wheel down gives 6.
        if ((velocity <= 10 && rotate < 0) || (velocity < 10 && rotate > 0) )
          velocity += (rotate * 1); // 流速の変化
        else
          velocity += (rotate * 10); // 流速の変化
        if (velocity > 1000) velocity = 1000;
        if (velocity < 0) velocity = 0;
        repaint();  // 再描画
      }
    });

    thread = new Thread(applet);
    thread.start();
    repaint();
  }

  /**
   * void destroy()
   * Applet Method: ends the run thread.
   */
  public void destroy()
  {
    thread.interrupt();
  }

  /**
   * Maps model millimetres to pixels with y flipped: (30, 40) at scale 1 with centre (100, 125)
   * becomes (130, 85).
   */
  public int[] convGtoS(double[] pt)
  {
    int[] s = new int[2];
    s[0] = (int) (xCenter + pt[0] * scale);
    s[1] = (int) (yCenter - pt[1] * scale);
    return s;
  }
  public double[] convStoG(int[] s)
  {
    double[] pt = new double[2];
    pt[0] = (s[0] - xCenter) / scale;
    pt[1] = -(s[1] - yCenter) / scale;
    return pt;
  }

  /**
   * void paint1(graphics g)
   * Paint services for App/Applet.
   */
	public void paint1(Graphics g) {
  	double[] pt = new double[2];
	  double[] pt2 = new double[2];
		int i, d;
    int[] s = new int[2];
    int[] s2 = new int[2];

    // h = 100 mm における口径
    double streamDiameter = diameter / Math.pow(1 + 2 * gravity * 100 / velocity / velocity, 0.25);
    DecimalFormat df = new DecimalFormat("0.000");
    g.setColor(Color.BLUE);
    g.drawString("v0 : " + velocity + " (mm/s)", 10, 15);
    g.drawString("d  : " + df.format(streamDiameter) + " (mm) at h = 100 mm", 10, 30);
    // π/4·d² in mm² times mm/s gives mm³/s, and /1000 gives cc/s: 13 mm at 100 mm/s gives 13.273.
    flowRate = Math.PI / 4 * diameter * diameter * velocity / 1000;
    g.drawString("Q1 : " + df.format(flowRate) + " (cc/s)", 10, 45);
    // cc/s times 86400 s per day, divided by 10⁶, gives m³ per day, and times 30 gives about 34.40
    // m³.
    monthlyFlow = flowRate * 60 * 60 * 24 / 100 / 100 / 100 * 30;
    g.drawString("Q2 : " + df.format(monthlyFlow) + " (m3/月)", 10, 60);

		g.setColor(Color.ORANGE);
		// 口
		for (i = 40; i >= 20; i--) {
      pt[0] = 30; pt[1] = i; s = convGtoS(pt);
      pt2[0] = 20; pt2[1] = i; s2 = convGtoS(pt2);
      g.drawLine(s[0], s[1], s2[0], s2[1]);
      // Each i adds a quarter arc of radius i−10 around (20, 10), which fills in the bend of the
      // spout.
      pt[0] = 20; pt[1] = 10; s = convGtoS(pt); d = (int)((i - 10) * scale);
      g.drawArc(s[0] - d, s[1] - d, 2 * d, 2 * d, 90, 90);
      pt[0] = 30 - i; pt[1] = 10; s = convGtoS(pt);
      pt2[0] = 30 - i; pt2[1] = 0; s2 = convGtoS(pt2);
      g.drawLine(s[0], s[1], s2[0], s2[1]);
		}

  	pt[0] = -10; pt[1] = 0; s = convGtoS(pt);
  	// s2 still holds (10, 0) from the last loop pass, so this line spans the spout mouth.
  	g.drawLine(s[0], s[1], s2[0], s2[1]);

    // 補助線 h=100
    g.setColor(Color.GRAY);
    pt[0] = 0; pt[1] = -100; s = convGtoS(pt);
    g.drawLine(width/4, s[1], width * 3 / 4, s[1]);
    g.drawString("h=100", width * 3 / 4, s[1]);
    // With zero velocity the stream formula would divide by zero.
    if (velocity == 0) return;

  	// 垂直に落下する滝
  	for (i = 0; i < height; i++) {
  	  streamDiameter = 20 / Math.pow(1 + 2 * gravity * i / velocity / velocity, 0.25);
  	  pt[0] = -streamDiameter / 2; pt[1] = -i; s = convGtoS(pt);
  	  pt[0] = streamDiameter / 2; pt[1] = -i; s2 = convGtoS(pt);
      g.setColor(Color.CYAN);
  	  g.drawLine(s[0], s[1], s2[0], s2[1]);
    }
  	// A second pass lets the drops paint over the finished stream.
  	for (i = 0; i < height; i++) {
  	  int r;
  	  streamDiameter = 20 / Math.pow(1 + 2 * gravity * i / velocity / velocity, 0.25);
  	  pt[0] = -streamDiameter / 2; pt[1] = -i; s = convGtoS(pt);
  	  pt[0] = streamDiameter / 2; pt[1] = -i; s2 = convGtoS(pt);
  	  // 垂直に落下する水玉
      if (i >= dropStart && (i - (int) dropOffset) % dropSpacing == 0) {
        g.setColor(Color.MAGENTA);
  	    // The drop radius is half the stream width at that row.
  	    r = (s2[0] - s[0]) / 2;
  	    g.fillOval(xCenter - r, s[1] - r, 2 * r, 2 * r);
  	  }
  	}
	}

  public void run()
  {
    System.out.println("+++ run() +++");

    while(true) {
      try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      // The step is proportional to velocity, 5 px per tick at 100 mm/s, and it wraps after one
      // spacing so the motion looks continuous.
      dropOffset += 5 * velocity / 100;
      if (dropOffset > dropStart + dropSpacing) dropOffset = dropStart;
      repaint();
    } // while()
	}

}
