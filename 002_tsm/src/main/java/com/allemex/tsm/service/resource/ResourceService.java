package com.allemex.tsm.service.resource;

import com.allemex.tsm.connectionscope.ConnectionScope;
import com.allemex.tsm.connectionscope.DBUtil;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.system.resource.ResourceUseage;
import com.allemex.tsm.repository.system.ResourceDao;
import com.allemex.tsm.repository.system.ResourceDaoImpl;

import java.sql.SQLException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;

/**
 * Spring bean. On startup it starts a background ResourceTask thread; on shutdown it asks that
 * thread to exit.
 */
@Component
public class ResourceService  {
			
	private ResourceTask resourceTask;

	@PostConstruct
    public void activate() {
		resourceTask = new ResourceTask();
		resourceTask.start();
    }

	@PreDestroy    
	public void deactivate() {
		resourceTask.exitResourceTask();
		// The exit flag is set before interrupting. An interrupted sleep throws out of the
		// sampling loop, and the outer loop then sees the cleared flag and ends.
		resourceTask.interrupt();
	}
	
	
	/**
	 * Like the methods below, this uses its own connection scope and transaction. An SQLException
	 * aborts the transaction and is rethrown as TSMException SQL_ERROR, and the scope is always
	 * ended in finally.
	 */
	public ResourceUseage getResourceInfo(){
		
		ResourceUseage resource = new ResourceUseage();
		ConnectionScope scope = null;
		try {
			scope = new ConnectionScope(DBUtil.connect());
			scope.beginConnectionScope();
			scope.beginTransaction();
			ResourceDao resourceDao = new ResourceDaoImpl(scope);
			
			resource.setPid(resourceDao.getCurrentPid());
			resource.setAverageCpuUseage(resourceDao.getAverageCpu());
			resource.setAverageMemoryUseage(resourceDao.getAverageMemory());
			resource.setMaxCpuUseage(resourceDao.getMaxCpu());
			resource.setMaxMemoryUseage(resourceDao.getMaxMemory());
			scope.endTransaction();
		}catch (SQLException e) {
			scope.abortTransaction();
			throw new TSMException(e.getMessage(), TSMException.Code.SQL_ERROR);
		}finally {
			if( scope != null ) {
				scope.endConnectionScope();
			}
		}

		return resource;
	}
	
	public void insertResourceInfo(long pid, long memory, double cpu){
		
		ConnectionScope scope = null;
		try {
			scope = new ConnectionScope(DBUtil.connect());
			scope.beginConnectionScope();
			scope.beginTransaction();
			ResourceDao resourceDao = new ResourceDaoImpl(scope);
			resourceDao.insertResourceInfo(pid, memory, cpu);
			scope.endTransaction();
		}catch (SQLException e) {
			scope.abortTransaction();
			throw new TSMException(e.getMessage(), TSMException.Code.SQL_ERROR);
		}finally {
			if( scope != null ) {
				scope.endConnectionScope();
			}
		}
	}
		
	public void deleteResourceInfo(){
		
		ConnectionScope scope = null;
		try {
			scope = new ConnectionScope(DBUtil.connect());
			scope.beginConnectionScope();
			scope.beginTransaction();
			ResourceDao resourceDao = new ResourceDaoImpl(scope);
			
			resourceDao.deleteResourceInfo();
			scope.endTransaction();
		}catch (SQLException e) {
			scope.abortTransaction();
			throw new TSMException(e.getMessage(), TSMException.Code.SQL_ERROR);
		}finally {
			if( scope != null ) {
				scope.endConnectionScope();
			}
		}
	}	

	/**
	 * The interval is in milliseconds and is passed directly to Thread.sleep between samples.
	 */
	public void startResourceTask(int interval){		
		resourceTask.startResourceTask(interval);
	}
	
	public void stopResourceTask(){
		resourceTask.stopResourceTask();
	}
	
	/**
	 * Creates the resource table when it is missing and returns true once it exists. An SQL
	 * failure is thrown as TSMException rather than returned as false.
	 */
	public boolean checkResourceTable(){
		ConnectionScope scope = null;
		boolean success = true;
		try {
			scope = new ConnectionScope(DBUtil.connect());
			scope.beginConnectionScope();
			scope.beginTransaction();
			
			ResourceDao resourceDao = new ResourceDaoImpl(scope);
			
			if (resourceDao.checkResouceTableExist()==false) {
				resourceDao.createResouceTable();			
			}
			scope.endTransaction();
			
		}catch (SQLException e) {
			success = false;
			scope.abortTransaction();
			throw new TSMException(e.getMessage(), TSMException.Code.SQL_ERROR);
		}finally {
			if( scope != null ) {
				scope.endConnectionScope();
			}
		}
		return success;
	}
}
