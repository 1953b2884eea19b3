package es.sellenex.dashboard.eventHandlers;

import es.sellenex.dashboard.controller.AlertController;
import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.data.DataWarehouse;
import es.seldenor.dashboard.beans.Guest;
import es.seldenor.dashboard.beans.GuestInfo;
import es.seldenor.dashboard.data.SeldenorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a Spice console process for each guest given. Each constructor sets only one source, so
 * handle opens either the single guest's console or one console per map value.
 */
public class OpenConsoleHandler implements EventHandler<ActionEvent>{
	private final static Logger log = LoggerFactory.getLogger(OpenConsoleHandler.class);
	private Guest theGuest = null;
	Map<String,GuestInfo> guestsInfoMap = new TreeMap<String,GuestInfo>();

	 public OpenConsoleHandler(Guest g) {
	       theGuest = g;
	    }
	  	
	  public OpenConsoleHandler(Map<String, GuestInfo> m) {
	       guestsInfoMap = m;
	    }

	protected void openConsoleOfGuest(GuestInfo guestInfo){
		
		try {
		String host = guestInfo.getCurrent_host_address();
		Long port = guestInfo.getSpice_port();
		String pw = guestInfo.getPassword();
		Process proc;
		if(System.getProperty("os.name").contains("Windows")){
			 // On Windows the client starts in a Spice folder beside the jar folder. Because an
			 // environment array is passed, the process gets only GST_PLUGIN_PATH, resolved
			 // against that folder, instead of the inherited environment.
			 String cwd = getJarDir(this.getClass())+File.separator+".."+File.separator+"Spice";
			 String[] path = new String[]{cwd+File.separator+"../Spice/spicy.exe", "-h", host, "-p", String.valueOf(port), "-w", pw, "--title", String.valueOf(guestInfo.getGuest_id())};
			 proc = Runtime.getRuntime().exec(
					 	path,
			            new String[]{"GST_PLUGIN_PATH=gstreamer-plugins"},
			            new File(cwd));
		}else if(System.getProperty("os.name").contains("Mac")){
			 proc = Runtime.getRuntime().exec(new String[]{"/Library/seldeNor/spice/bin/spicec", "-h", host, "-p", String.valueOf(port), "-w", pw, "--title", String.valueOf(guestInfo.getGuest_id())});
		}else{
			File jarDirectory =  getJarDir(this.getClass());
			 String[] path = new String[]{jarDirectory.getPath() + "/../spicy/spicy", "-h", host, "-p", String.valueOf(port), "-w", pw, "--title", String.valueOf(guestInfo.getGuest_id())};	
			 // The password is left out of the logged command line
			 log.debug("Executing "+ jarDirectory.getPath() + "/../spicy/spicy -h " + host + " -p "+port+" --title "+guestInfo.getGuest_id());
			 proc = Runtime.getRuntime().exec(path);
			 
		
		}
	    
		
		// waitFor blocks until the console closes, so it runs on its own thread and the caller
		// returns at once. The exit code is only logged. The client's output is read and dropped
		// meanwhile, so a full pipe never blocks it.
		Thread t = new Thread(){
			public void run(){
				try{ proc.getOutputStream().close();
				    new Thread(() -> discard(proc.getErrorStream())).start();
				    discard(proc.getInputStream());
				    int retVal = proc.waitFor();
				    if(retVal != 0){
				    	log.error("Console for guest "+guestInfo.getGuest_id()+" returned error value "+retVal);
				    }else{
				    	log.info("Console for guest "+guestInfo.getGuest_id()+" finished");
				    }
				}catch(Exception ex){
					log.error("Error wating for termination of console for guest "+guestInfo.getGuest_id()+": ",ex);
				}
			}
		};
		t.start();
	    
		
		
		} catch (Exception ex) {
	       // A failure for one guest is reported here and does not stop handle from opening the
	       // remaining ones.
	       log.error("Error Opening console", ex);
	       AlertController.getInstance().showInfoDialog("Could not open console");
	    }	
	}

    @Override
	public void handle(ActionEvent ev){
    	
    	try {
		
		if(theGuest!=null){
    		// Host, port and password are fetched from the manager when clicked, using the session
    		// cookie.
    		GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(theGuest, LoginController.getInstance().getCookie());
    		openConsoleOfGuest(guestInfo);
    	}
		
		
    	for(GuestInfo gi : guestsInfoMap.values()){
    		   openConsoleOfGuest(gi);
    		}
    	
    	} catch (SeldenorException ex) {
		       log.error("Error Opening console", ex);
		       AlertController.getInstance().showInfoDialog("Could not execute openConsole");
		    }
    	
    }
    
       
    private static void discard(InputStream in){
        try(in){
            in.transferTo(OutputStream.nullOutputStream());
        }catch(IOException ex){
            log.debug("Console output closed", ex);
        }
    }

    private static File getJarDir(Class clazz){
                // Get the location of the JAR file from the
                // ProtectionDomain :
        URL    url;
        try {
            url = clazz.getProtectionDomain().getCodeSource().getLocation();
        } catch (SecurityException ex) {
                    // Fall back to the URL of the .class file of clazz :
            url = clazz.getResource(clazz.getSimpleName()+".class");
        }
        String     extURL = url.toExternalForm();
        
        // A jar location such as file:/opt/app/lib/app.jar becomes its folder, file:/opt/app/lib.
        if (extURL.endsWith(".jar")){
                   //Running from jar; return the folder which contains the jar-file :
            extURL = extURL.substring(0,extURL.lastIndexOf("/"));
        } else { 
                   // Running from a .class file; Return the real package path from the classloader :
            String  suffix = "/"+(clazz.getName()).replace(".","/")+".class";
            // This removes the package path, e.g.
            // .../classes/es/sellenex/dashboard/eventHandlers/OpenConsoleHandler.class becomes
            // .../classes.
            extURL = extURL.replace(suffix,"");
            // A location such as jar:file:/opt/app/app.jar! loses the jar: prefix and the jar
            // name, leaving file:/opt/app.
            if (extURL.startsWith("jar:") && extURL.endsWith(".jar!")){
                extURL = extURL.substring(4,extURL.lastIndexOf("/"));
            }
		}
		try{
		   url = new URL(extURL);
		}catch(MalformedURLException e){
		// keep the previous URL
		}
		     // Finally make it a file :
		try{	
		     // toURI decodes escapes such as %20 in the path, while getPath keeps them as they
		     // are.
		     return new File(url.toURI());
		}catch(URISyntaxException ex){
		     return new File(url.getPath());
		}
    }
    
    
}
