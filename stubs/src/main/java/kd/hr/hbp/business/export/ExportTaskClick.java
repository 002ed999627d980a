// Stand-in for the HR platform's handler of a click on a finished background task; the host
// only keeps its name with the job.
package kd.hr.hbp.business.export;

public class ExportTaskClick {
}
