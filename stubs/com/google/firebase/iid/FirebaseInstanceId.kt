// Stand-in for Firebase Instance ID: issues the process a random push token of its own (no server hands one out).
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private val result by lazy { InstanceIdResult(UUID.randomUUID().toString().replace("-", "")) }

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
