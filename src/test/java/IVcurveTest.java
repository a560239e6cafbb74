/*
 * Drives IVcurve end to end on the Swing event thread: each test opens a frame through
 * IVcurve.main or AppletHost, takes the IVcurve from the newest frame, paints its panel offscreen,
 * then clicks or switches curves and checks the labels and the selected point's Vval, Ival and
 * Pval.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class IVcurveTest{
	IVcurve p;

	@After
	public void close(){
		// Disposing every frame keeps the next test's newest-frame lookup from finding a stale
		// window.
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	@Test
	public void startsWithoutVoltage() throws Exception{
		start();
		assertLabels("258.7","7.57","1357","0.69");
		assertEquals(-1., p.Vval, 0.);
	}

	@Test
	public void startsAtVoltage() throws Exception{
		start("150");
		assertPoint(150., 7.20, 1080.);
	}

	@Test
	public void radioButtonsSwitchCurve() throws Exception{
		start("150");
		edt(() -> p.rb0.doClick());
		paint();
		assertLabels("29.6","8.28","185","0.75");
		assertEquals(-1., p.Vval, 0.);
		edt(() -> p.rb1.doClick());
		paint();
		assertEquals("258.7", p.labVoc.getText());
	}

	@Test
	public void clicksOnGraph() throws Exception{
		start();
		click(200., p.h1/2);
		assertPoint(200., 6.77, 1354.);
		click(200., p.h1);
		assertEquals(-1., p.Vval, 0.);
		click(200., p.h1/2);
		click(290., p.h1/2);
		assertEquals(-1., p.Vval, 0.);

		edt(() -> p.rb0.doClick());
		paint();
		click(8.8, p.h1/2);
		assertEquals(8.22, p.Ival, 0.01);
		click(29.8, p.h1/2);
		assertEquals(-1., p.Vval, 0.);
	}

	@Test
	public void appletHostPassesParam0() throws Exception{
		IVcurve.appletMode = 1;
		open(() -> AppletHost.main(new String[]{"100"}));
		assertPoint(100., 7.40, 740.);
	}

	void start(String... args) throws Exception{
		// param0 is static, so it is reset before each start to keep a value from an earlier test
		// from carrying over.
		IVcurve.param0 = -1.;
		open(() -> IVcurve.main(args));
	}

	void open(Runnable main) throws Exception{
		edt(main);
		Frame[] fs = Frame.getFrames();
		// Relies on the frame just opened being last in getFrames.
		p = (IVcurve)((JFrame)fs[fs.length-1]).getContentPane().getComponent(0);
		paint();
	}

	void paint() throws Exception{
		edt(() -> p.pC.paint(new BufferedImage(p.pC.getWidth(),p.pC.getHeight(),BufferedImage.TYPE_INT_RGB).getGraphics()));
	}

	void click(double v, int y) throws Exception{
		// Maps volts to a pixel column: the width between the two dx margins covers 30*npanel
		// volts, so v=0 lands at x=dx.
		int x = p.dx + (int)Math.round(v*(p.w-2*p.dx)/(30.*p.npanel));
		edt(() -> p.pC.dispatchEvent(new MouseEvent(p.pC,MouseEvent.MOUSE_CLICKED,0,0,x,y,1,false)));
	}

	void edt(Runnable r) throws Exception{
		// invokeAndWait blocks until the task has run, so fields read afterwards reflect it.
		SwingUtilities.invokeAndWait(r);
	}

	void assertLabels(String voc, String isc, String pmax, String ff){
		assertEquals(voc, p.labVoc.getText());
		assertEquals(isc, p.labIsc.getText());
		assertEquals(pmax, p.labPmax.getText());
		assertEquals(ff, p.labFF.getText());
	}

	void assertPoint(double v, double i, double pw){
		// The wide voltage tolerance allows for rounding the click to a whole pixel.
		assertEquals(v, p.Vval, 0.7);
		assertEquals(i, p.Ival, 0.01);
		assertEquals(pw, p.Pval, 5.);
	}
}
