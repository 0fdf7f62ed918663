/*
 * Builds the Intent that opens TaskActivity for one task id.
 */
package com.syridex.core.util;

import android.content.Context;
import android.content.Intent;

import com.syridex.core.activity.TaskActivity;

public class IntentUtil {
    public static Intent getTaskIntent(Context context, int taskId) {
        return new Intent(context, TaskActivity.class).putExtra("task_id", taskId);
    }
}
