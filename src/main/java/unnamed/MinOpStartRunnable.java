/*
 * Calls MinOpService.prepare and then start on the stored service, in that order, on whichever
 * thread runs it.
 */
package unnamed;

import com.veltarix.net.service.MinOpService;

public final class MinOpStartRunnable implements Runnable
{
    final MinOpService service;

    public MinOpStartRunnable(MinOpService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        MinOpService.prepare(this.service);
        MinOpService.start(this.service);
    }
}
