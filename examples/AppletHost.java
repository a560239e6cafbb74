/* Stands in for the applet host (a browser page or appletviewer, which no longer exist):
   it hands the applet its page's param0 and shows it in a window.
   Run after the build: java -cp target/classes examples/AppletHost.java 100 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

public class AppletHost{
	public static void main(String[] args){
		// Without an argument this throws before any window opens.
		String param0 = args[0];
		IVcurve applet = new IVcurve();
		// The stub is set before init so getParameter can answer there; every name but "param0"
		// gets null.
		applet.setStub(new AppletStub(){
			public String getParameter(String name){return name.equals("param0") ? param0 : null;}
			public boolean isActive(){return false;}
			public URL getDocumentBase(){return null;}
			public URL getCodeBase(){return null;}
			public AppletContext getAppletContext(){return null;}
			public void appletResize(int width, int height){}
		});
		applet.init();
		JFrame frame = new JFrame("IVcurve: applet host");
		frame.getContentPane().add(applet);
		frame.setSize(600,600);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Started only after the frame is shown.
		applet.start();
	}
}
