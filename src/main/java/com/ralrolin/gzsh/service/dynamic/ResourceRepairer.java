/*
 * Retries an install that stopped at a recorded failure: for state 2 it restarts the version check
 * and download, and for state 3 it redoes only the extraction. It uses the same ResourceLoader as
 * DynamicResource and calls its asynchronous entry points, so both methods return before the work
 * is done.
 */
package com.ralrolin.gzsh.service.dynamic;

import android.content.Context;

public class ResourceRepairer {
    private DynamicResource dynamicResource;
    private ResourceLoader resourceLoader;

    public ResourceRepairer(DynamicResource dynamicResource, ResourceLoader resourceLoader) {
        this.dynamicResource = dynamicResource;
        this.resourceLoader = resourceLoader;
    }

    public void repairWithInstallState(Context context) {
        int state = this.dynamicResource.getResourceInstallState();
        // States -1 and 0 return without touching updating. Any state other than 2 or 3 sets and
        // clears updating without doing any work.
        if (state == -1 || state == 0) {
            return;
        }

        DynamicResource.updating = true;

        switch (state) {
            case 2:
                this.downLoadRepair(context);
                break;
            case 3:
                this.ectractRepair(context);
                break;
        }
        DynamicResource.updating = false;
    }

    public void downLoadRepair(Context context) {
        this.resourceLoader.downloadResourceInThread(context);
    }

    public void ectractRepair(Context context) {
        this.resourceLoader.installResource(context);
    }
}
