/*
 * Singleton that supplies one shared cached thread pool, created on the first getExecutor call;
 * the pool starts threads on demand and reuses idle ones.
 */
package cn.xiaoneng.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	ExecutorService executor =null ;

	private ThreadPoolManager() {

	}

   private static class InstanceHolder {
        private static ThreadPoolManager instance = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return InstanceHolder.instance;
    }

	public ExecutorService getExecutor(){
		if(executor==null){
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

}
