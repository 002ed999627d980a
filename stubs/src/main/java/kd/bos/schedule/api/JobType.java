// Stand-in for the platform's kinds of background job.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME, BIZ, SYSTEM
}
