/*
 * Holds Thread objects in a Vector and offers several ways to run them and wait. excute and
 * excuteWTimeout start every thread not yet alive and poll every 100 ms until none is alive; the
 * second throws an InterruptedException once its deadline passes. Any exception interrupts the
 * remaining live threads and is rethrown to the caller. excutePipeAWTimeout keeps at most intPipes
 * threads running, starting the next pending one as each slot frees, while excutePipeBWTimeout
 * splits the list into groups that each run sequentially on one handler thread. Elements must be
 * Thread instances, and a Thread can be started only once.
 */
package com.evnevo.Tools.Threading;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ParallelThreadChecker extends Vector {
	/**
	 * Set only by the public start(), not by the ranged start or the pipe methods.
	 */
	protected boolean isCallStart = false;
	/**
	 * Chooses whether timeout messages list every thread's state.
	 */
	private boolean isDetailOnTimeout = true;
	
	public ParallelThreadChecker(){
		super();
	}
	
	public synchronized void start(){
		Iterator i = iterator();
		while( i.hasNext() ){
			Thread thread = (Thread) i.next();
			// A finished thread is also not alive, and Thread.start on it throws
			// IllegalThreadStateException, so this suits only threads never started.
			if ( ! thread.isAlive() ) {
				thread.start();
			}					
		}
		isCallStart = true;
	}
	
	/**
	 * Covers indices from intStart up to but excluding intEnd, clipped to the list size.
	 */
	protected synchronized void start( int intStart, int intEnd ){
		for (int i=intStart; (i<intEnd && i<size()); i++){
			Thread thread = (Thread) elementAt(i);
			if ( ! thread.isAlive() ) {
				thread.start();
			}					
		}
	}
	
	public synchronized void interrupt(){
		Iterator i = iterator();
		while( i.hasNext() ){
			Thread thread = (Thread)i.next();
			if ( thread.isAlive() ){				
				thread.interrupt();				
			}					
		}
	}
	
	public synchronized boolean isAlive(){
		Iterator i = iterator();
		while (i.hasNext()) {
			if (((Thread) i.next()).isAlive()) {
				return true;
			}
		}
		return false;
	}
	
	public synchronized boolean isStarted(){
		return this.isCallStart;
	}
	
	public boolean getShowDetailOnTimeout(){
		return this.isDetailOnTimeout;
	}
	public void setShowDetailOnTimeout(boolean isDetailOnTimeout){
		this.isDetailOnTimeout = isDetailOnTimeout;
	}
	
	/**
	 * Calls each thread's run directly on the caller's thread, one after another, without starting
	 * any; excutePipeBWTimeout relies on this to run a group sequentially.
	 */
	public void run() throws Throwable{
		Iterator i = iterator();
		while( i.hasNext() ){
			((Thread) i.next()).run();
		}
	}
	
	public void excute() throws Throwable{
		Throwable t = null;
		
		this.start();
		
		try{
			do{
				// An interrupt of the waiting thread is rethrown so the catch below interrupts the
				// workers and passes it on.
				try{ Thread.sleep(100); } catch(InterruptedException ex) { throw ex; }
			}while(this.isAlive());
			
		}catch(Exception ex){
			if (this.isAlive()) this.interrupt();			
			t = ex;
		}catch(Throwable ex){
			if (this.isAlive()) this.interrupt();			
			t = ex;
		}finally{
			if (this.isAlive()) this.interrupt();	
		}
		
		if (t != null){
			throw t;
		}
			
	}
	
	public void excuteWTimeout(int intTimeout) throws Throwable{
		Throwable t = null;
		
		this.start();
		
		try{
			
			// Deadline in epoch milliseconds; for example, intTimeout 5000 allows roughly 50 polls
			// of 100 ms before the timeout is thrown.
			long intMaxTimeWait = (new Date()).getTime() + intTimeout;

			do{
				if ( intMaxTimeWait > (new Date()).getTime() ){
					try{ Thread.sleep(100); } catch(InterruptedException ex) { throw ex; }
				} else { //timeout
					// Thrown as an InterruptedException and caught below like any other exception,
					// so live threads are interrupted before it reaches the caller.
					throw generateTimeout( intTimeout, intMaxTimeWait, (new Date()).getTime() );
				}						
					
			}while(this.isAlive());
			
			
		}catch(Exception ex){
			if (this.isAlive()) this.interrupt();			
			t = ex;
		}catch(Throwable ex){
			if (this.isAlive()) this.interrupt();			
			t = ex;
		}finally{
			if (this.isAlive()) this.interrupt();	
		}
		
		if (t != null){
			throw t;
		}
		
	}
	
	public void excutePipeWTimeout(int intPipes, int intTimeout) throws Throwable {
		excutePipeBWTimeout(intPipes, intTimeout);
	}
	
	public void excutePipeAWTimeout(int intPipes, int intTimeout) throws Throwable {
		Throwable t = null;
		
		int intIndex = 0;
		// Slot i holds the list index of the thread currently assigned to pipe i.
		int[] intThreadList = new int[intPipes];
		//start
		for (int i=0; (i<intPipes && intIndex<this.size()); i++, intIndex++){
			Thread thread = (Thread) this.elementAt(intIndex);
			if ( ! thread.isAlive() ) {
				thread.start();
			}
			intThreadList[i]= intIndex;					
		}
		
		try{
			
			long intMaxTimeWait = (new Date()).getTime() + intTimeout;
			
			do{
				if ( intMaxTimeWait > (new Date()).getTime() ){
					try{ Thread.sleep(100); } catch(InterruptedException ex) { throw ex; }
				} else { //timeout
					throw generateTimeout( intTimeout, intMaxTimeWait, (new Date()).getTime() );
				}						
				
				// Ends only when every element has been started and none is alive; for example,
				// with 5 threads and 2 pipes, 0 and 1 start first, and as each ends its slot takes
				// 2, then 3, then 4.
				if (!this.isAlive() && intIndex == this.size() ){
					break;
				}
				
				// Refill each finished pipe slot with the next pending thread
				for (int i=0; (i<intPipes && intIndex<this.size()); i++){
					Thread thread = (Thread) this.elementAt(intThreadList[i]);
					if ( ! thread.isAlive() ){
						// Started without an isAlive check, since this method has not yet started
						// the thread at intIndex.
						thread = (Thread) this.elementAt(intIndex);
						thread.start();
						intThreadList[i] = intIndex;				
						intIndex++;
					}									
				}
	
			}while(true);

		}catch(Exception ex){
			if (this.isAlive()) this.interrupt();			
			t = ex;
		}catch(Throwable ex){
			if (this.isAlive()) this.interrupt();			
			t = ex;
		}finally{
			if (this.isAlive()) this.interrupt();	
		}
		
		if (t != null){
			throw t;
		}
		
	}
	
	public void excutePipeBWTimeout(int intPipes, int intTimeout) throws Throwable {
		// Each non-null entry among the first intPipes of the returned array becomes one group;
		// null entries are skipped, so fewer than intPipes handlers may run.
		Vector[] inputTask = TaskUtil.distributeTask( this, intPipes);
		
		ParallelThreadChecker taskList = new ParallelThreadChecker();

		for(int i=0; i<intPipes; i++){

			ParallelThreadChecker taskSubList = new ParallelThreadChecker();
			if (inputTask[i] != null){
				
				taskSubList.addAll(inputTask[i]);
				Map input = new HashMap();
				input.put("threadlist", taskSubList);
				
				// Each handler runs its group's threads one after another through run().
				MapIOThread taskHandler = new MapIOThread( input ){

					public Map kickOff(Map input) throws Throwable {
						ParallelThreadChecker taskSubList = (ParallelThreadChecker)input.get("threadlist");
						taskSubList.run();
						return input;
					}						
				};
				
				taskList.add( taskHandler);
			}
		}
		
		// The timeout applies to the handlers; interrupting a handler interrupts whichever group
		// thread's run is executing on it.
		taskList.excuteWTimeout(intTimeout);
	}
	
	
	
	private InterruptedException generateTimeout( long intTimeout, long intMaxTimeWait, long intCurrentTime ){
		
		InterruptedException e = null;
		
		if (!this.isDetailOnTimeout){
			e = new InterruptedException("Protected Timeout Alert! Timeout: " + intTimeout + "ms");
		}else{
			StringBuffer strBuffer = new StringBuffer();
			
			strBuffer.append("Thread List:\n");
			Iterator i = this.iterator();
			while( i.hasNext() ){
				Thread thread = (Thread) i.next();
				boolean bnIsStillAlive = thread.isAlive();
				// One line per thread: "Running" or "Stopped", a tab, then the thread name.
				strBuffer.append( (bnIsStillAlive?"Running":"Stopped") + "\t"  + thread.getName() + "\n" );
			}

			e = new InterruptedException("Protected Timeout Alert! Timeout: " + intTimeout + "ms\n" + strBuffer.toString());
		}
		
		return e ;
	}
}
