/*
 * Finds startup components named in a Bundle and builds each one once, dependencies first.
 * discoverComponents queues the classes whose Bundle value equals the androidx_startup string and
 * that extend BrowserActionRequest. It then passes each class to initializeComponent with one
 * shared visiting set. initializeComponent builds a component reflectively, initializes its
 * dependencies recursively, calls create with the application context and caches the result in
 * initialized.
 */
package startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.datastore.preferences.protobuf.j1_2;

import com.lorlarix.osbot.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import keyevent.RegexMatcher;

public final class AppInitializer {
   
   public static final Object lock = new Object();
   
   public final Context appContext;
   
   public volatile static AppInitializer instance;
   
   public final HashSet pendingClasses;
   
   public final HashMap initialized;
   
   public AppInitializer(Context context) {
      appContext = context.getApplicationContext();
      pendingClasses = new HashSet();
      initialized = new HashMap();
   }
   
   public static AppInitializer getInstance(Context context) {
      // Double-checked locking: the second test inside the lock stops racing threads from each
      // creating an instance. The Context passed in later calls is ignored.
      if(instance == null) {
         Object lockObject = lock;
         synchronized(lockObject) {
            if(instance == null) {
               instance = new AppInitializer(context);
            }
         }
      }return instance;
   }
   
   public final void discoverComponents(Bundle bundle) {
      String startupMarker = appContext.getString(R.string.androidx_startup);
      if(bundle != null) {
         try {
            java.util.HashSet visited = new java.util.HashSet();
            Iterator iterator = bundle.keySet().iterator();
            while(true) {
               boolean hasNext = iterator.hasNext();
               HashSet pending = pendingClasses;
               if(hasNext) {
                  String name = (String) iterator.next();
                  // getString with a null default gives null for missing or non-String values.
                  // Only keys mapped to the marker string therefore count.
                  if(startupMarker.equals(bundle.getString(name, null))) {
                     Class componentClass = BrowserActionRequest.class;
                     Class candidate = Class.forName(name);
                     if(componentClass.isAssignableFrom(candidate)) {
                        pending.add(candidate);
                     }
                  }
               } else {
                  // After all keys are read, the pending classes are initialized with one visited
                  // set shared across all their recursions.
                  Iterator pendingIterator = pending.iterator();
                  while(pendingIterator.hasNext()) {
                     Class pendingClass = (Class) pendingIterator.next();
                     initializeComponent(pendingClass, visited);
                  }
                  return;
               }
            }
         } catch(ClassNotFoundException classNotFoundException) {
            throw new j1_2(classNotFoundException);
         }
      }
   }
   
   public final Object initializeComponent(Class componentClass, HashSet visiting) {
      HashMap map = initialized;
      boolean trace = RegexMatcher.isTracingEnabled();
      try {
         if(trace) {
            Trace.beginSection(componentClass.getSimpleName());
         }
         // Reaching a class that is still in visiting means there is a cycle. For example, if A
         // needs B and B needs A, A adds A, then B adds B, then B's dependency A is found here.
         if(visiting.contains(componentClass)) {
            String message = "Cannot initialize " + componentClass.getName() + ". Cycle detected.";
            throw new IllegalStateException(message);
         } else if(map.containsKey(componentClass)) {
            return map.get(componentClass);
         } else {
            visiting.add(componentClass);
            try {
               BrowserActionRequest component = (BrowserActionRequest) componentClass.getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
               List dependencies = component.dependencies();
               if(!dependencies.isEmpty()) {
                  Iterator dependencyIterator = dependencies.iterator();
                  while(dependencyIterator.hasNext()) {
                     Class dependencyClass = (Class) dependencyIterator.next();
                     // Dependencies already cached are skipped. The rest are built and cached
                     // recursively, and their return value is not used here.
                     if(!map.containsKey(dependencyClass)) {
                        initializeComponent(dependencyClass, visiting);
                     }
                  }
               }
               Object initialized = component.create(appContext);
               // Removing the class before caching means a later request hits the cache rather
               // than the cycle check.
               visiting.remove(componentClass);
               map.put(componentClass, initialized);
               return initialized;
            } catch(Throwable throwable) {
               // Failures inside this block, including a nested cycle error, reach the caller
               // wrapped in j1_2.
               throw new j1_2(throwable);
            }
         }
      } finally {
         Trace.endSection();
      }
   }
   
}
