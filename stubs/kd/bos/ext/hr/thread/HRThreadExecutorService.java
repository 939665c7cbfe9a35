// Stand-in for the HR platform's background task executor: runs the task at once on the calling
// thread; as with a real pool, a failure is logged and not handed back to the caller.
package kd.bos.ext.hr.thread;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class HRThreadExecutorService {
    private static final Log LOG = LogFactory.getLog(HRThreadExecutorService.class);

    public static void execute(Runnable task, Enum<?> taskType, RequestContext requestContext,
                               OperationContext operationContext) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOG.error("task " + taskType + " failed", e);
        }
    }
}
