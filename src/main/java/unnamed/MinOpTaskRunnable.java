/*
 * Defers MinOpService.handleAction, with a stored action and intent, to whichever thread runs this
 * runnable.
 */
package unnamed;

import android.content.Intent;

import com.veltarix.net.service.MinOpService;

import java.io.IOException;

public final class MinOpTaskRunnable implements Runnable
{
    final MinOpService service;
    final String action;
    final Intent intent;

    public MinOpTaskRunnable(MinOpService service, String action, Intent intent)
    {
        this.service = service;
        this.action = action;
        this.intent = intent;
    }

    @Override
    public final void run()
    {
        try
        {
            // An IOException from handleAction is swallowed, so the runnable ends quietly;
            // unchecked exceptions still propagate.
            MinOpService.handleAction(this.service, this.action, this.intent);
        }
        catch (IOException ex)
        {
        }
    }
}
