// Host stand-in: the platform's scheduler of background jobs. A dispatched job runs its task class
// on a thread of its own, one step per timer tick of the runner (verb tick): the first step starts
// execute, and each step lasts until the task's next feedbackProgress or its end. Its TaskInfo keeps
// status, progress, description, data and failure reason; a stop asked for ends it at its next step.
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public final class Jobs {

    private static final Map<String, Job> JOBS = new LinkedHashMap<>();
    private static int dispatched;

    private Jobs() {
    }

    /** A job that has not ended yet. */
    public static final class Job {
        private final JobInfo jobInfo;
        private final TaskInfo info = new TaskInfo();
        private final Semaphore go = new Semaphore(0);
        private final Semaphore paused = new Semaphore(0);
        private volatile boolean stop;
        private Thread thread;
        private Runnable onEnd;

        Job(JobInfo jobInfo) {
            this.jobInfo = jobInfo;
        }

        /** The job goes on until the task's next feedbackProgress or its end. */
        void step() {
            if (info.isTaskEnd()) {
                return;
            }
            if (thread == null) {
                thread = new Thread(this::run, "job-" + jobInfo.getName());
                thread.setDaemon(true);
                thread.start();
            }
            go.release();
            paused.acquireUninterruptibly();
            if (info.isTaskEnd() && onEnd != null) {
                onEnd.run();
            }
        }

        private void run() {
            try {
                waitForStep();
                info.setStatus("RUNNING");
                AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).getDeclaredConstructor().newInstance();
                task.setJob(this);
                task.execute(RequestContext.get(), jobInfo.getParams());
                info.setProgress(100);
                info.setStatus("COMPLETED");
            } catch (Stopped e) {
                info.setStatus("STOPPED");
            } catch (Throwable e) {
                info.setStatus("FAILED");
                info.setFailureReason(String.valueOf(e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e));
            } finally {
                info.setTaskEnd(true);
                paused.release();
            }
        }

        private void waitForStep() {
            try {
                go.acquire();
            } catch (InterruptedException e) {
                throw new Stopped();
            }
            if (stop) {
                throw new Stopped();
            }
        }

        /** The task reports its progress and waits for the next step. */
        public void progress(int progress, String desc) {
            info.setProgress(progress);
            info.setDesc(desc);
            paused.release();
            waitForStep();
        }

        public void data(Map<String, Object> data) {
            info.setData(JSON.toJSONString(data));
        }

        public boolean isStop() {
            return stop;
        }
    }

    /** Ends a stopped task where it waits. */
    private static final class Stopped extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    public static String dispatch(JobInfo jobInfo) {
        String taskId = "task" + ++dispatched;
        Job job = new Job(jobInfo);
        job.info.setId(taskId);
        JOBS.put(taskId, job);
        return taskId;
    }

    public static TaskInfo task(String taskId) {
        Job job = JOBS.get(taskId);
        return job == null ? null : job.info;
    }

    public static void stop(String taskId) {
        Job job = JOBS.get(taskId);
        if (job != null) {
            job.stop = true;
        }
    }

    /** What runs when the job ends (a background task's subscriber). */
    public static void onEnd(String taskId, Runnable onEnd) {
        Job job = JOBS.get(taskId);
        if (job != null) {
            job.onEnd = onEnd;
        }
    }

    /** One timer tick: every job that has not ended goes one step, in the order dispatched. */
    public static void step() {
        for (Job job : new ArrayList<>(JOBS.values())) {
            job.step();
        }
    }

    /** Forgets the jobs; the threads of those still waiting end without doing more. */
    public static void clear() {
        for (Job job : JOBS.values()) {
            job.stop = true;
            if (job.thread != null) {
                job.thread.interrupt();
            }
        }
        JOBS.clear();
        dispatched = 0;
    }
}
