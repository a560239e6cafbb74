/*
 * Draws a solar module's current-voltage curve and power-voltage curve, either for a string of ten
 * modules or for one, in a Swing panel run as an applet or in a frame. The curves come from a
 * fixed 12-point table: paintC copies or scales it into iv and derives power. calcCP then fits
 * piecewise cubic Bezier control points through whatever lr holds, and paintCsub samples those
 * curves to draw them and to track the maximum-power point. A mouse click picks a voltage, and
 * calcPow1 evaluates the current there. The fields lr, q1, q2, nr and p1x..q2y are shared scratch
 * state, so calcCP must run right before each method that reads them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public class IVcurve extends JApplet{
	static String version = "[Ver 1.0]";
	/**
	 * main sets this to 0; in applet mode init reads param0 from the host and the text output
	 * changes.
	 */
	static int appletMode = 1; // 1 for applet, 0 for application
	/**
	 * Starting voltage for the green marker; a negative value means no marker.
	 */
	static double param0 = -1.;
	IVcurve pf=this;
	JPanel pN = new JPanel();
	JLabel labTit = new JLabel("太陽電池ﾓｼﾞｭｰﾙの I-V 特性",JLabel.CENTER);
	JRadioButton rb1 = new JRadioButton("ストリング単位（10枚）",true);
	JRadioButton rb0 = new JRadioButton("モジュール単体（1枚）");
	JPanel pC = new JPanel();
	JPanel pS = new JPanel();
	JLabel labVoch = new JLabel("開放電圧 Voc（V)",JLabel.CENTER);
	JLabel labIsch = new JLabel("短絡電流 Isc（A)",JLabel.CENTER);
	JLabel labPmaxh = new JLabel("最大出力 Pmax（W)",JLabel.CENTER);
	JLabel labFFh = new JLabel("曲線因子 FF",JLabel.CENTER);
	JLabel labVoc = new JLabel("",JLabel.CENTER);
	JLabel labIsc = new JLabel("",JLabel.CENTER);
	JLabel labPmax = new JLabel("",JLabel.CENTER);
	JLabel labFF = new JLabel("",JLabel.CENTER);
	
	/**
	 * Plot geometry, recomputed on every paint of the centre panel and read by the mouse handler.
	 */
	int w,h,dx,dy,w1,h1,x01,y01,w2,h2,x02,y02;
	int npanel = 10;
	int nn=12;
	double[][] iv = new double[nn][2];
	/**
	 * String table of voltage then current, ordered by rising voltage; the last row, with zero
	 * current, is the open-circuit point.
	 */
	double[][] iv1 = {
			{0.0,   7.57},
			{50.,   7.50},
			{100.,  7.40},
			{150.,  7.20},
			{200.,  6.77},
			{215.,  6.00},
			{226.,  5.00},
			{235.,  4.00},
			{242.,  3.00},
			{249.,  2.00},
			{254.5, 1.00},
			{258.7, 0.0}
	};
	double[] pow = new double[nn];
	/**
	 * Voc and Isc here are the string's table endpoints, used as divisors when scaling to one
	 * module.
	 */
	double Voc=258.7, Isc=7.57, Pmax,FF;
	double VPmax=199.3, IPmax=6.83;
	double Voc0=29.62, Isc0=8.28, Pmax0=185.;
	double Ival;
	/**
	 * Vval below zero hides the click marker; Ival and Pval hold the current and power read at
	 * Vval.
	 */
	double Vval = -1., Pval = 0.;

	int nr;
	double[][] lr = new double[nn+1][2];
	double[][] q1 = new double[nn+1][2];
	double[][] q2 = new double[nn+1][2];
	double p1x,p1y,p2x,p2y,p3x,p3y,q1x,q1y,q2x,q2y;
	DecimalFormat df1 = new DecimalFormat("0.0");
	DecimalFormat df2 = new DecimalFormat("0.00");
	DecimalFormat df3 = new DecimalFormat("0.000");

	Border border1 = BorderFactory.createLineBorder(Color.GREEN, 1);
	Border border2 = BorderFactory.createLineBorder(Color.ORANGE, 1);

	/**
	 * Optional first argument is the initial marker voltage, parsed the same way as the applet
	 * parameter.
	 */
	public static void main(String[] args){
		appletMode = 0;
		if (args.length > 0)
			param0 = Double.parseDouble(args[0]);
		JFrame frame = new JFrame("IVcurve: I-V curve "+version);
		frame.getContentPane().add(new IVcurve("Win"));
		frame.setSize(600,600);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public IVcurve(){}

	/**
	 * A frame host does not call init itself, so this constructor does.
	 */
	public IVcurve(String name){
		init();
	}

	public void init(){
		if (appletMode == 1){
			param0 = Double.parseDouble(getParameter("param0"));
			System.out.println("param0="+param0);
		}
		Vval = param0;

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		pN.setLayout(new GridLayout(1,3));
		pN.add(labTit);setBF2(labTit);
		ButtonGroup rbs = new ButtonGroup();
		rbs.add(rb1);
		pN.add(rb1);rb1.setForeground(Color.BLUE);
		rbs.add(rb0);
		pN.add(rb0);rb0.setForeground(Color.BLUE);
		contentPane.add(pN,BorderLayout.NORTH);

		pC=new JPanel(){
			public void paint(Graphics g){
				super.paint(g);
				// Margins are a tenth of the width and a twentieth of the height; the I-V plot
				// gets 3/5 of the height and the power plot 2/5. For example, w=600 gives dx=60.
				w=getWidth(); h=getHeight(); dx=w/10; dy=h/20;
				w1=w2=w; h1=h*3/5; h2=h*2/5;
				x01=x02=dx; y01=h1-dy; y02=h-dy;
				paintC(g);
			}
		};
		contentPane.add(pC);

		pS.setLayout(new GridLayout(2,4));
		pS.add(labVoch); setBF2(labVoch);
		pS.add(labIsch); setBF2(labIsch);
		pS.add(labPmaxh); setBF2(labPmaxh);
		pS.add(labFFh); setBF2(labFFh);
		pS.add(labVoc); setBF1(labVoc);
		pS.add(labIsc); setBF1(labIsc);
		pS.add(labPmax); setBF1(labPmax);
		pS.add(labFF); setBF1(labFF);
		contentPane.add(pS,BorderLayout.SOUTH);

		ActionListener abtn = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object src=e.getSource();
				if (src == rb1) npanel=10;
				if (src == rb0) npanel=1;
				// The voltage scale changes with npanel, so the old marker is dropped.
				Vval = -1.;
				repaint(); // redraw
			}
		};

		rb1.addActionListener(abtn);rb0.addActionListener(abtn);

		pC.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e){
				int x = e.getX();
				int y = e.getY();
				// Each product is at most zero only when the coordinate lies between its two
				// bounds, so this accepts clicks inside the upper plot's frame, edges included.
				if ((x-dx)*(x-(w-dx)) <=0 && (y-dy)*(y-(h1-dy)) <= 0){
					// The plot width spans 30*npanel volts. For example, w=600, x=330 and
					// npanel=10 give 300*270/480 = 168.75 V.
					Vval = 30.*npanel*(x-dx)/(w-2*dx);
					if (Vval < iv[nn-1][0])
						calcPow1();
					else
						Vval = -1.;
				}else{
					Vval = -1.;
				}
				repaint();
			}
		});

		pN.setBorder(border2);pC.setBorder(border1);pS.setBorder(border2);

		// paintC has not run yet, so the table is copied here before evaluating the initial
		// marker.
		if (Vval > 0.){
			for (int i=0;i<nn;i++) for (int j=0; j<2; j++) iv[i][j] = iv1[i][j];
			calcPow1();
		}

		repaint(); // draw canvas
	}

	public void calcPow0(){
		for (int i=0; i<nn; i++){
			pow[i] = iv[i][0] * iv[i][1];
		}
	}
	public void calcPow1(){
		// After painting, lr holds power values, so the I-V points are copied back and the control
		// points rebuilt.
		for (int i=0;i<nn;i++) for (int j=0;j<2;j++) lr[i][j]=iv[i][j];
		calcCP(); // lr --> q1, q2
		for (int i=0; i<nn-1; i++){
			// Picks the first segment whose right end lies beyond Vval.
			if (Vval < iv[i+1][0]){
				p1x=lr[i][0];p1y=lr[i][1];
				p2x=lr[i+1][0];p2y=lr[i+1][1];
				q1x=q1[i][0];q2x=q2[i][0];q1y=q1[i][1];q2y=q2[i][1];
				// The voltage fraction along the segment is used as the Bezier parameter. For
				// example, 168.75 V in the 150–200 segment gives t = 0.375.
				double t=(Vval-iv[i][0])/(iv[i+1][0]-iv[i][0]);
				Ival =p1y*(1-t)*(1-t)*(1-t)+q1y*3*(1-t)*(1-t)*t+q2y*3*(1-t)*t*t+p2y*t*t*t;
				Pval = Vval * Ival;
				break;
			}
		}
		return;
	}

	public void calcCP(){
		nr = nn;

		/* calculates control points of cubic Bezier curves through the points in lr */

		for (int i=0;i<nr-1;i++) {
			// The first segment has no left neighbour, so its start control point sits one third
			// along its chord.
			if (i == 0) {
				for (int j=0;j<2;j++)
					q1[i][j] = (2.*lr[i][j] + lr[i+1][j])/3.;
			}else {
				p1x=lr[i-1][0]; p2x=lr[i][0]; p3x=lr[i+1][0];
				p1y=lr[i-1][1]; p2y=lr[i][1]; p3y=lr[i+1][1];
				// At an inner point, the tangent runs parallel to the chord from the previous to
				// the next point, with length one third of the following segment.
				double dx=p3x-p2x,dy=p3y-p2y,s=Math.sqrt(dx*dx+dy*dy);
				dx=p3x-p1x; dy=p3y-p1y;
				double r=Math.sqrt(dx*dx+dy*dy);
				double ux=dx/r,uy=dy/r;
				q1[i][0] = p2x+ux*s/3.;
				q1[i][1] = p2y+uy*s/3.;
			}
			// The end control point of segment i points back along the chord from point i to i+2,
			// with length one third of segment i. The last segment instead uses two thirds along
			// its own chord.
			if (i < nr-2) {
				p1x=lr[i][0]; p2x=lr[i+1][0]; p3x=lr[i+2][0];
				p1y=lr[i][1]; p2y=lr[i+1][1]; p3y=lr[i+2][1];
				double dx=p2x-p1x,dy=p2y-p1y,s=Math.sqrt(dx*dx+dy*dy);
				dx=p3x-p1x; dy=p3y-p1y;
				double r=Math.sqrt(dx*dx+dy*dy);
				double ux=dx/r,uy=dy/r;
				q2[i][0] = p2x-ux*s/3.;
				q2[i][1] = p2y-uy*s/3.;
			}else {
				for (int j=0;j<2;j++)
					q2[i][j] = (lr[i][j]+2.*lr[i+1][j])/3.;
			}
		}
	}

	public void paintC(Graphics g){

		// For one module, voltages scale by Voc0/Voc and currents by Isc0/Isc. A bump then peaks
		// at i=4 (×1.068 on voltage, ×1.02 on current) and tapers back to ×1 at i=11.
		if (npanel == 10){
			for (int i=0; i<nn; i++) for (int j=0; j<2; j++)
				iv[i][j] = iv1[i][j];
		}else{
			for (int i=0; i<nn; i++){
				iv[i][0] = iv1[i][0]*Voc0/Voc;
				if (i < 5) iv[i][0] *= 1 + 0.068*i/4.;
				else iv[i][0] *= 1.068 - 0.068*(i-4)/7.;
				iv[i][1] = iv1[i][1]*Isc0/Isc;
				if (i < 5) iv[i][1] *= 1 + 0.02*i/4.;
				else iv[i][1] *= 1.02 - 0.02*(i-4)/7.;
			}
		}
		calcPow0(); // iv --> pow
		for (int i=0;i<nn;i++) for (int j=0;j<2;j++) lr[i][j]=iv[i][j];
		calcCP(); // lr --> q1, q2
		Pmax=0.;
		// The I-V plot spans 0 to 30*npanel V and 0 to 10 A.
		paintCsub(g, "(V)","(A)",h1,x01,y01,30*npanel, 10, 1);

		for (int i=0;i<nn;i++){
			lr[i][0] = iv[i][0];
			lr[i][1] = pow[i];
		}
		calcCP(); // lr --> q1, q2
		// The power plot has 20 grid steps of 10*npanel W, so 0–2000 W for a string and 0–200 W
		// for one module.
		paintCsub(g, "(V)","(W)",h2,x02,y02,30*npanel, 20, 10*npanel);

		double v1 = iv[nn-1][0];
		labVoc.setText(df1.format(v1));
		double i1 = iv[0][1];
		labIsc.setText(df2.format(i1));
		// VPmax and IPmax come from the sampled I-V curve in the first paintCsub call.
		Pmax = VPmax*IPmax;
		labPmax.setText(""+(int)Pmax);
		// For example, VPmax=199.3 and IPmax=6.83 give about 1361 W, and over 258.7·7.57 ≈ 1958
		// this yields FF ≈ 0.70.
		FF = Pmax/(v1*i1);
		labFF.setText(df2.format(FF));
		if (appletMode == 0)
			System.out.println("VPmax="+VPmax+ "  IPmax="+IPmax);
	}

	public void paintCsub(Graphics g, String xLabel, String yLabel, int panelh,
				int ox, int oy, int xmax, int ymax, int ifac){
		int xp=0,yp=0;
		double xmn=0.,xmx=xmax;
		double ymn=0.,ymx=ymax*ifac;

		// Vertical grid lines fall every npanel volts, with a label every fifth line.
		for (int i=0; i<=xmax; i+=npanel){
			g.setColor(new Color(0xDDDDDD));
			if (i%(5*npanel) == 0) {
				g.setColor(Color.BLUE);g.drawString(""+i,ox+(w-ox-dx)*i/xmax-5,oy+15);
				g.setColor(new Color(0xAAAAAA));
			}
			g.drawLine(ox+(w-ox-dx)*i/xmax,oy-(panelh-2*dy),ox+(w-ox-dx)*i/xmax,oy);
		}
		// Horizontal lines fall at every unit step, and every fifth line is labelled with the step
		// times ifac.
		for (int i=0; i<=ymax; i++){
			g.setColor(new Color(0xDDDDDD));
			if (i%5 == 0) {
				g.setColor(Color.BLUE);g.drawString(""+i*ifac,ox-dx/2,oy-(panelh-2*dy)*i/ymax+7);
				g.setColor(new Color(0xAAAAAA));
			}
			g.drawLine(ox,oy-(panelh-2*dy)*i/ymax,w-dx,oy-(panelh-2*dy)*i/ymax);
		}
		g.setColor(Color.BLACK);g.drawRect(ox,oy-(panelh-2*dy),w-ox-dx,panelh-2*dy);
		g.drawString(xLabel,w-dx,oy+dy);
		g.drawString(yLabel,dx/2,oy-(panelh-2*dy)-dy/2);

		int dspr=2;
		// Each segment is sampled at 51 parameter values and joined by lines. Negative y is
		// clamped to the axis, and the very first sample only sets the pen position.
		for (int i=0;i<nr;i++) {
			p1x=lr[i][0];p1y=lr[i][1];
			p2x=lr[i+1][0];p2y=lr[i+1][1];
			q1x=q1[i][0];q2x=q2[i][0];q1y=q1[i][1];q2y=q2[i][1];

			int px  = ox+(int)((w-ox-dx)*(p1x-xmn)/(xmx-xmn));
			int py  = oy-(int)((panelh-2*dy)*(p1y-ymn)/(ymx-ymn));
			g.setColor(Color.RED);
			if (appletMode == 0)
				g.drawOval(px-1,py-1,2,2);
			g.setColor(Color.BLUE);
			if (yLabel.equals("(A)")){
				if (i == 0) {
					g.drawOval(px-2,py-2,4,4);g.drawString("Isc",px+5,py-5);
				}
				if (i == nr-1) {
					g.drawOval(px-2,py-2,4,4);g.drawString("Voc",px+5,py-5);
				}
			}
			g.setColor(Color.BLUE);
			for (int j=0; j<=50; j++){
				double t=j/50.;
				double x=p1x*(1-t)*(1-t)*(1-t)+q1x*3*(1-t)*(1-t)*t+q2x*3*(1-t)*t*t+p2x*t*t*t;
				double y=p1y*(1-t)*(1-t)*(1-t)+q1y*3*(1-t)*(1-t)*t+q2y*3*(1-t)*t*t+p2y*t*t*t;
				if (y<ymn) y=ymn;
				int xd=ox+(int)((w-ox-dx)*(x-xmn)/(xmx-xmn));
				int yd=oy-(int)((panelh-2*dy)*(y-ymn)/(ymx-ymn));
				if (i+j > 0) g.drawLine(xp,yp,xd,yd);
				xp=xd;yp=yd;
				// Only the I-V pass updates the maximum-power point, so it must be drawn before
				// the power plot, which reuses it.
				if (yLabel.equals("(A)") && x*y>Pmax){
					Pmax=x*y;
					VPmax=x;IPmax=y;
				}
			}

		}
		g.setColor(Color.RED);
		int xd=ox+(int)((w-ox-dx)*(VPmax-xmn)/(xmx-xmn));
		int yd;
		if (yLabel.equals("(A)")){
			yd=oy-(int)((panelh-2*dy)*(IPmax-ymn)/(ymx-ymn));
		}else{
			yd=oy-(int)((panelh-2*dy)*(Pmax-ymn)/(ymx-ymn));
			g.drawString("Pmax",xd+5,yd-5);
		}
		g.drawOval(xd-dspr,yd-dspr,2*dspr,2*dspr);
		// Green guides run from the marker to both axes. On the I-V plot, the shaded rectangle's
		// area equals the power at Vval.
		if (Vval >= 0.){
			g.setColor(new Color(0x00AA00));
			xd=ox+(int)((w-ox-dx)*(Vval-xmn)/(xmx-xmn));
			if (yLabel.equals("(A)")){
				yd=oy-(int)((panelh-2*dy)*(Ival-ymn)/(ymx-ymn));
				g.drawString(df2.format(Ival)+" A",ox+10,yd-2);
			}else{
				yd=oy-(int)((panelh-2*dy)*(Pval-ymn)/(ymx-ymn));
				g.drawString((int)Pval+" W",ox+10,yd-2);
			}
			g.drawString(df1.format(Vval)+" V",xd+5,oy-5);
			g.drawLine(xd,oy,xd,yd);
			g.drawLine(xd,yd,ox,yd);
			g.drawOval(xd-dspr,yd-dspr,2*dspr,2*dspr);
			if (yLabel.equals("(A)")){
				g.setColor(new Color(0xAAFFAA));
				g.fillRect(ox+1,yd+1,xd-ox-1,oy-yd-1);
			}
		}

	}

	/**
	 * For value labels: a border and blue text. setBF2, used for headings, sets only the border.
	 */
	public void setBF1(JLabel label){
		label.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));label.setForeground(Color.BLUE);
	}
	public void setBF2(JLabel label){
		label.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
	}

}
