package com.talrobex.watchdog;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The periodic job: each run records the wake-up and starts the alive service again.
 */
public class AliveJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        WatchDog.stat("job_schedule", "job_" + params.getJobId());
        WatchDog.startAliveService(this, "job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
