/*
 * Runs the long device operations of a MainFrame-driven tool away from the Swing event thread.
 * Plain threads roll back a snapshot pair, dump device information and watch a multi-BAT deletion.
 * SwingWorkers initialise SAF-TE devices, agents, schedule servers and remote device logins.
 * Workers share state through the MainFrame's agentListForFlush and scheduleServerList maps and
 * through the Device objects passed in. Most failures are logged through Tool.printDebugMsg and
 * end as a null, false or partial result rather than an exception.
 */
package veltevan.tool;

import autoraidclass.Agent;
import autoraidclass.Device;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import java.util.HashMap;
import java.util.Iterator;
import veltevan.MainFrame;

import tool.IftThread;
import tool.Tool;

public class ToolLib {
	
	
    /**
     * Deletes an SMP, waits for that deletion, then deletes its destination SMS and then its
     * source SMS; setRemoteDev must be called before start for the destination to be removed from
     * another device.
     */
    public static class DelSmpThread extends Thread {
    	
    	SMP smp = null;    	
    	 MainFrame mainframe;
    	 Device remoteDev = null;
    	 
    	 
    	 public DelSmpThread(MainFrame mainframe, SMP alsmp) {
    		 super("DelSmpThread");
    		 this.mainframe = mainframe;
    		 this.smp = alsmp;
    	 }
    	 
    	 public void setRemoteDev(Device remoteDev) {
    		 this.remoteDev = remoteDev;
    	 }
         public void run() {
             try {
            	 
            	 SMS srcSMS = smp.getSrcSMS();
            	 SMS destSMS = smp.getDestSMS();  
            	 
            	 // If getBATObject returns null, the size call below throws, and the outer catch
            	 // ends the thread before anything is deleted.
            	 BAT batObject = smp.device.getBATObject(destSMS.getAffLogicalMediaId());
            	 BAS bas = null;
            	 if (batObject.getBelongBASForVirtualSnapshot().size() != 0){        		 
            		 bas = (BAS)batObject.getBelongBASForVirtualSnapshot().get(0);
            	 }

                 Tool.printDebugMsg("Rollback del " + smp + ", CompletePercentage " +smp.getCompletePercentage()
                 		+", OpStatus " + smp.getOpStatus() + ", syncComplete "+smp.syncComplete());

    			// The SMP is refreshed from the device before the check, so a delete already
    			// running elsewhere makes the thread return without touching either SMS.
    			smp.device.updateSMP(smp, false);
    			Tool.printDebugMsg("Rollback " + smp + " " + smp.getCompletePercentage() +" "+ smp.getOpStatus());
    			Tool.printDebugMsg("isDeleting "+ smp.isDeleting());
    			if (smp.isDeleting() == true)
    				return;
                	
    			smp.delMe();

                // poll the SMP until its deletion finishes, fails or reports busy
                do {   	
                	try { 
                		try {
							Thread.sleep(500); 
						} catch (InterruptedException ex) {ex.printStackTrace();}		 
						smp.device.updateSMP(smp, false);
	        	    	Tool.printDebugMsg("Del rollback " + smp +",percentage " + smp.getCompletePercentage()+", opStatus " +smp.getOpStatus());
	        	    	// Statuses 1 and 2 end the polling just as 100 percent does; any other
	        	    	// status keeps polling every 500 ms while isOpInProgress stays true.
	        	    	if ((smp.getCompletePercentage() == 100)|| (smp.getOpStatus() == 1) ||
	        	    			(smp.getOpStatus() == 2)){
	        	    		break;
	        	    	}
                	} catch (Exception e) {
                		Tool.printDebugMsg("Del rollback ", e);
                		// Breaking rather than rethrowing means both SMS deletions below still run
                		// after a failed refresh.
                		break;
                	}
                }while (smp.isOpInProgress() != false);  
                
                 // The destination goes first, on remoteDev when one was set and otherwise on its
                 // own device; the source always uses its own device.
                 Tool.printDebugMsg("Rollback del "+destSMS+"Dev " + (remoteDev ==null?destSMS.device:remoteDev));
                 ToolLib.delSMSProcess(mainframe, destSMS, (remoteDev ==null?destSMS.device:remoteDev));
                 Tool.printDebugMsg("Rollback del "+srcSMS+"Dev " +srcSMS.device);
                 ToolLib.delSMSProcess(mainframe, srcSMS, srcSMS.device);
            } catch (Exception e) {
            	e.printStackTrace();
            }
         }
    }
    
    /**
     * Calls outputAllInformation on the current device; the catch calls getCurrentDevice again to
     * log the uid, so an exception from that lookup escapes run.
     */
    public static class OutputInforThread extends Thread {
    	
    	
     	 MainFrame mainframe;
     	 
     	 public OutputInforThread(MainFrame mainframe) {
    		 super("OutputInforThread");
    		 this.mainframe = mainframe;
    	 }
     	 
          public void run() {
              try{
            	  
            	  mainframe.getCurrentDevice().realDevice.outputAllInformation();
              } catch (Exception e) {
            	  Tool.printDebugMsg("Device: " + mainframe.getCurrentDevice().realDevice.uid
              			+", outputAllInformation, exception ", e);
              }

          }
     }    
	
    /**
     * Returns Boolean true when initAllSAFTEDevices completes and false when it throws; done is
     * empty, so the caller must read the result through get.
     */
    static class InitSafteSwingWorker extends javax.swing.SwingWorker {
        
    	MainFrame parent = null;
    	Device device = null;
    	final static String inProgress = "process";
    	
    	public InitSafteSwingWorker(MainFrame ourParent, Device device) {
    		this.parent= ourParent;
    		this.device = device;
    	}    	
    	
		@Override
		public Object doInBackground() {
			boolean rc = true;
			
			try {
				device.initAllSAFTEDevices();
			} catch (Exception e) {
				e.printStackTrace();
				rc = false;				
			}
			return rc;
		}

		@Override
        protected void done(){
        }		
    } 
    

    
    /**
     * The constructor resets the shared percentage to 0, so a 100 left by an earlier deletion does
     * not end the watch at once.
     */
    static class DeleteMultipleBATThread extends Thread {
    
    	MainFrame parent = null;
    	Device device = null;
    	
    	DeleteMultipleBATThread(MainFrame ourParent, Device device ) {
    		super("DeleteMultipleBATThread");
    		this.parent= ourParent;
    		this.device = device;   
    		
    		/**
    		 * For Del Mutil BATs
    		 */
    		device.setDelMultiplePercentComplete(0);
    	}
    	
    	
    	public void run() {
            int percentageComplete = 0;
            final int INITIAL_SLEEP_TIME = 1500;
            int sleepTime =INITIAL_SLEEP_TIME;
            
            // Polls every 1500 ms and exits only when the value is exactly 100; a value that stops
            // short keeps the thread looping, and interrupts are ignored.
            while (percentageComplete != 100) {
            	
            	try {
            		
	            	Thread.sleep(sleepTime);
	            	
            	} catch (Exception ex) {
            		
            	}
            	/*
            	 * update Percentage Complete
            	 */
            	percentageComplete = device.getDelMultiplePercentComplete();
            }    		
    	}
    }
  
    /**
     * Returns the agent cached under ip, or reuses the current device's agent when its ip matches,
     * or else creates and logs in a new one; any failure returns null.
     */
    public static class InitAgentSwingWorker extends javax.swing.SwingWorker {
        
    	Agent agent = null;
        MainFrame parent = null;
        String ip = null;
        final static String inProgress = "process";
    	
    	public InitAgentSwingWorker(MainFrame ourParent, String ip ) {
    		this.parent= ourParent;
    		this.ip = ip;
    	}    	
    	
		public Object doInBackground(){	
			
			try {
				if (!parent.agentListForFlush.containsKey(ip)) {
					Tool.printDebugMsg("init Agent " + ip);
					agent = null;
					try {
						// An exception here, for example from a missing current device, only skips
						// the reuse and falls through to creating a new agent.
						if (parent.getCurrentDevice().realDevice.getAgent().ip.equals(ip)){
							agent = parent.getCurrentDevice().realDevice.getAgent();
							parent.agentListForFlush.put(ip, agent);
						}
					} catch (Exception e) {
						Tool.printDebugMsg("login agent failed ", e);
					}
						
					if(agent == null) {
						// The new agent is cached only after login and getAllComm succeed, so a
						// failed login leaves no entry and a later call tries again.
						agent = new Agent(ip, 58632, (byte) 4, false, false, false);
						Tool.printDebugMsg("InitAgentSwingWorker init Agent");
						agent.login();
				
						agent.getAllComm();
											
						parent.agentListForFlush.put(ip, agent);
					}
				} else {
					agent = (Agent) parent.agentListForFlush.get(ip);			
				}
				return agent != null ? agent:null;
				
			} catch (Exception e) {				
				Tool.printDebugMsg("init Agent failed ", e);
				return null;
			} 			
			
		}    	
		
		protected void done(){

		}
    }
    
    /**
     * Creates a ScheduleMgr for ip, stores it in scheduleServerList under ip and blocks until it
     * pauses or the wait runs out; when the guard is false, null is returned.
     */
    public static class InitSchedulerSwingWorker extends javax.swing.SwingWorker {
        
    	ScheduleMgr scheduleMgr = null;
        MainFrame parent = null;
        String ip = null;
        final static String inProgress = "process";
    	
    	public InitSchedulerSwingWorker(MainFrame ourParent, String ip ) {
    		this.parent= ourParent;
    		this.ip = ip;
    	}    	
    	
		public Object doInBackground(){	
			
			try {
				if (!parent.scheduleServerList.containsValue(ip)) {
					Tool.printDebugMsg("init Data Server " + ip);					
					scheduleMgr = new ScheduleMgr(parent, ip);
					parent.scheduleServerList.put(ip, scheduleMgr);
					
					// wait until the scheduler pauses or the timeout runs out
					int i = 180 * 1000;
					while (true) {
						try {
							try {
								Thread.sleep(10000);
							} catch (Exception e) {
								
							}
							Tool.printDebugMsg("Polling scheduler status " + scheduleMgr.getStatus() + ", timeout " + i );
							// Exceptions from getStatus are swallowed, so a failing manager still
							// ends through the timeout.
							if (scheduleMgr.getStatus() == IftThread.STATUS_PAUSE || i <= 0) {
								break;
							}
						} catch (Exception e) {
							
						}
						i -= 10000;
					}					
							
				}
				return scheduleMgr != null ? scheduleMgr:null;
				
			} catch (Exception e) {				
				Tool.printDebugMsg("init ScheduleMgr failed ", e);
				return null;
			}        
			
		}    	
		
		protected void done(){

		}
    }    
 
    
    /**
     * For each row of args, logs in through LoginRemote and keeps the device whose uid equals
     * args[i][2]; the result maps that uid as an Integer to the Device.
     */
    public static class InitDeviceSwingWorker extends javax.swing.SwingWorker {
        
        MainFrame parent = null;
        HashMap deviceList = new HashMap();
        String[][] args= null;
        boolean inProgress = true;
        
        public InitDeviceSwingWorker(MainFrame ourParent, String[][] args ) {
            this.parent= ourParent;
            this.args = args;
        }
        
        public Object doInBackground() {  
        	// STARTED is fired by hand, and done clears inProgress before firing DONE, so
        	// listeners that call isInProgress see false.
        	firePropertyChange("state", null, javax.swing.SwingWorker.StateValue.STARTED);
        	inProgress = true;
        	
        	Device device = null;
        	LoginRemote loginRemote = null;
        	
        	for (int i=0; i<args.length; i++)  {
        		String uid = args[i][2];
        		
        		if (!deviceList.containsKey(uid)) {
                    try {
                    	loginRemote = new LoginRemote(parent, args[i][0], Integer.valueOf(args[i][2]),
            					args[i][1], true);
             		
                        for (Iterator it =  loginRemote.deviceMgrList.values().iterator(); it.hasNext();) {
                        	device = ((Device) it.next());  

                        	// The first device with a matching uid wins; rows with no match add
                        	// nothing.
                        	if (device != null && device.uid ==Integer.valueOf(uid).intValue()) {
                                deviceList.put(Integer.valueOf(args[i][2]).intValue(), device);
                                break;
                        	}
                        }
                    } catch (Exception e) {
                            // A failed login or a non-numeric args[i][2] only skips that row, so
                            // the returned map can hold fewer devices than args has rows.
                            Tool.printDebugMsg("Login and get data failed ", e);   
                    }
        		}
        	}
        	Tool.printDebugMsg("InitDeviceSwingWorker deviceList " + deviceList);
        	
            return deviceList;
       }
        
        protected void done() {
        	inProgress = false;
            firePropertyChange("state", null, javax.swing.SwingWorker.StateValue.DONE);
        }
        
        public boolean isInProgress() {
            return inProgress;
        }
    }
     
}
