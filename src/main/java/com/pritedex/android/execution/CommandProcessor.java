package com.pritedex.android.execution;

import android.os.Process;

import com.pritedex.android.log.MarketLog;

import java.util.LinkedList;

/**
 * Runs commands one at a time, in order, on its own thread. The wake lock is held while a command
 * runs or waits in the queue.
 */
public class CommandProcessor {

    /**
     * A unit of work for the processor. The time limits are only reported when exceeded.
     */
    public static abstract class Command implements Runnable {
        private final String name;
        private final long maxExecutionTime;
        private final long maxTotalTime;
        int id;
        long enqueueTime;

        public Command(String name) {
            this(name, 0, 0);
        }

        public Command(String name, long maxExecutionTime, long maxTotalTime) {
            this.name = name;
            this.maxExecutionTime = maxExecutionTime;
            this.maxTotalTime = maxTotalTime;
        }

        public String getName() {
            return name;
        }
    }

    private final String tag;
    private final int priority;
    private final ExecutionWakeLock wakeLock;
    private final LinkedList<Command> queue = new LinkedList<Command>();
    private final Thread thread;
    private volatile boolean destroyed = false;
    private volatile int runningId = 0;
    private int lastId = 0;

    public CommandProcessor(String name, int priority, ExecutionWakeLock wakeLock) {
        this.tag = "[PRITEDEX]CommandProcessor(" + name + ")";
        this.priority = priority;
        this.wakeLock = wakeLock;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, name);
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public void execute(Command command) {
        if (command == null) {
            return;
        }
        synchronized (queue) {
            if (destroyed) {
                MarketLog.w(tag, "execute after destroy, dropped: " + command.getName());
                return;
            }
            lastId = lastId == Integer.MAX_VALUE ? 1 : lastId + 1;
            command.id = lastId;
            command.enqueueTime = System.currentTimeMillis();
            if (wakeLock != null) {
                wakeLock.acquire(command.getName());
            }
            queue.addLast(command);
            queue.notifyAll();
        }
    }

    public int getNumberOfEnqueuedCommands() {
        synchronized (queue) {
            return queue.size();
        }
    }

    /**
     * Id of the command being run, 0 when idle.
     */
    public int getCommandIdUnderExecution() {
        return runningId;
    }

    /**
     * Stops the processor without waiting for it. Immediately drops the commands still queued;
     * otherwise they run first (PBXService queues its stack stop just before). New commands are
     * refused either way.
     */
    public void destroy(boolean immediately) {
        synchronized (queue) {
            destroyed = true;
            if (immediately) {
                while (!queue.isEmpty()) {
                    queue.removeFirst();
                    if (wakeLock != null) {
                        wakeLock.release("destroy");
                    }
                }
            }
            queue.notifyAll();
        }
    }

    private void loop() {
        try {
            Process.setThreadPriority(priority);
        } catch (Throwable th) {
        }
        while (true) {
            Command command;
            synchronized (queue) {
                while (queue.isEmpty() && !destroyed) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (queue.isEmpty()) {
                    return;
                }
                command = queue.removeFirst();
                runningId = command.id;
            }
            long start = System.currentTimeMillis();
            try {
                command.run();
            } catch (Throwable th) {
                MarketLog.e(tag, "command " + command.getName() + " failed", th);
            } finally {
                runningId = 0;
                long end = System.currentTimeMillis();
                if (command.maxExecutionTime > 0 && end - start > command.maxExecutionTime) {
                    MarketLog.w(tag, "command " + command.getName() + " ran " + (end - start) + " ms");
                }
                if (command.maxTotalTime > 0 && end - command.enqueueTime > command.maxTotalTime) {
                    MarketLog.w(tag, "command " + command.getName() + " took " + (end - command.enqueueTime) + " ms in total");
                }
                if (wakeLock != null) {
                    wakeLock.release(command.getName());
                }
            }
        }
    }
}
