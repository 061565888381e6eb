/*
 * A Binder that carries a reference to the MinOpService instance, so in-process callers can reach
 * it.
 */
package unnamed;

import android.os.Binder;

import com.veltarix.net.service.MinOpService;

public final class ServiceBinder extends Binder
{
    public final MinOpService service;

    public ServiceBinder(MinOpService service)
    {
        this.service = service;
    }
}
