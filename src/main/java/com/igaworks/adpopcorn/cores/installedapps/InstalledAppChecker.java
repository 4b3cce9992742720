/*
 * Collects the package names of installed non-system apps on a background task and keeps them as
 * one bracketed string. checkInstalledAppName starts the task, and the worker thread builds the
 * list. The task's onPostExecute runs on the main thread and stores the result in
 * installedAppNames. getInstalledAppNameList reads that field, so it returns the empty string
 * until a task has finished with a non-empty result.
 */
package com.igaworks.adpopcorn.cores.installedapps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.util.List;

public class InstalledAppChecker {

    private String installedAppNames = "";
    private Context context;

    public InstalledAppChecker(Context context) {
        this.context = context;
    }

    public void checkInstalledAppName() {
        // On API 11 and later the task is sent to the shared thread pool executor; earlier
        // releases only offer plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            InstalledAppNameTask task = new InstalledAppNameTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            InstalledAppNameTask task = new InstalledAppNameTask();
            task.execute();
        }
    }

    public String getInstalledAppNameList() {
        return installedAppNames;
    }

    class InstalledAppNameTask extends AsyncTask<Void, String, String> {
        // Builds a list of non-system package names in the form [{pkg},{pkg}]
        @Override
        protected String doInBackground(Void... params) {
            String result_json = "";
            int index = 0;
            try {
                result_json = result_json.concat("[");
                List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
                for (ApplicationInfo packageInfo : packages) {
                    // FLAG_SYSTEM is bit value 1, so the masked value is 1 for system apps and 0
                    // otherwise; e.g. user apps a and c with system app b give "[{a},{c}]".
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                        // index counts the entries already appended, so a comma goes only between
                        // entries.
                        if (index != 0) {
                            result_json = result_json.concat(",");
                        }

                        result_json = result_json.concat("{")
                                .concat(packageInfo.packageName)
                                .concat("}");
                        index++;
                    }
                }
                result_json = result_json.concat("]");
            } catch (Exception e) {
            }

            // If listing throws, the text built so far, such as "[" or "[{a}", is returned as is.
            return result_json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty result leaves the previously stored list in place.
            if (result != null && result.length() > 0) {
                installedAppNames = result;
            }
        }

    }

}
