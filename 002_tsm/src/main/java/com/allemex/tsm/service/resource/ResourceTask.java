package com.allemex.tsm.service.resource;

/**
 * Background sampler. It waits 30 s, then polls every 10 s until the resource table is ready. It
 * then samples every interval ms while active and rechecks the active flag every 3 s while idle.
 */
public class ResourceTask extends Thread  {
	
	int interval;
	volatile boolean isRun = true;
	volatile boolean isActive = false;
	ProcessUseage processUseage;
	ResourceService resourceService = new ResourceService();
	
	void startResourceTask(int interval) {
		isActive = true;
		this.interval = interval;
	}
	
	void stopResourceTask() {
		isActive = false;
	}
	
	void exitResourceTask() {
		isRun = false;
	}
		
	public void run() {	    

        try {
        	Thread.sleep(30000);
        	
		    // resource 테이블이 준비될 때까지 대기한다.
		    while(isResourceTableReady()==false){
		    	Thread.sleep(10000);
		    }
            
        }catch (Exception e) {
            e.printStackTrace();
        }        
        
        processUseage = new ProcessUseage();
        // The pid is resolved once, before sampling starts.
        processUseage.setCurrentProcessPid();
        
        while(isRun == true) {
            try {
            	while(isActive ==true){
	           	 	try {
	           	 		processUseage.getProcessUseage();
	           	 	} catch (Exception e) {
	           	 		e.printStackTrace();
	           	 	}
	                Thread.sleep(interval);
	           	}
            	  
                Thread.sleep(3000);                
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }    	 

	private boolean isResourceTableReady() {
		try {
			return resourceService.checkResourceTable();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
