/*
 * Runs tasks on the Android main thread. A caller already on the main thread runs the task at
 * once; other threads add it to one shared queue that a main-looper handler drains in order. The
 * queue lock guards both the queue and the choice to post a wake-up message, so a task added just
 * as draining ends is not left behind.
 */
package com.sellelor.base.local;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class MainThreadRunner {
   private static final String TAG = "MainThreadRunner";

   public static void runOnMainThread(Runnable runnable) {
      // Running inline means a main-thread task can run ahead of tasks still waiting in the queue.
      if (Looper.myLooper() == Looper.getMainLooper()) {
         runnable.run();
      } else {
         MainThreadRunner.SerialHandler.getInstance().enqueue(runnable);
      }

   }

   private static class SerialHandler extends Handler {
      private boolean running = false;
      private final Queue<Runnable> queue = new LinkedList<>();

      private SerialHandler(Looper looper) {
         super(looper);
      }

      public static MainThreadRunner.SerialHandler getInstance() {
         return MainThreadRunner.SerialHandler.InstanceHolder.instance;
      }

      public void enqueue(Runnable task) {
         synchronized(this.queue) {
            this.queue.offer(task);
            // Several wake-up messages can be posted before the first one is handled; the later
            // ones find the queue empty and only clear the flag.
            if (!this.running) {
               if (!this.sendMessage(this.obtainMessage(1))) {
                  Log.e(MainThreadRunner.TAG, "addAsync -> Failed to send message to handler.");
               }
            }

         }
      }

      @Override
      public void handleMessage(Message msg) {
         if (msg.what == 1) {
            // Drain the queue; a failing task does not stop the remaining ones.
            while(true) {
               try {
                  while(true) {
                     Runnable task;
                     synchronized(this.queue) {
                        task = this.queue.poll();
                     }
                     if (task == null) {
                        // Polling again and clearing the flag under the lock that enqueue holds
                        // means a task offered after the first empty poll is either picked up here
                        // or makes enqueue post a new message.
                        synchronized(this.queue) {
                           task = this.queue.poll();
                           if (task == null) {
                              this.running = false;
                              return;
                           }
                        }
                     }

                     this.running = true;
                     task.run();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
         // Reached only for messages other than 1, since draining ends only through the return
         // above.
         super.handleMessage(msg);
      }

      /**
       * The holder delays creating the handler, bound to the main looper, until getInstance is
       * first called.
       */
      private static class InstanceHolder {
         private static MainThreadRunner.SerialHandler instance = new MainThreadRunner.SerialHandler(Looper.getMainLooper());
      }
   }
}
