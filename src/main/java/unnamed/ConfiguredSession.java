package unnamed;

import com.veltarix.net.n.ClientAPI_EvalConfig;
import com.veltarix.net.service.MinOpService;

public final class ConfiguredSession extends Profile
{
    public String configName;
    final MinOpService service;

    public ConfiguredSession(MinOpService service, String filename, String password, ClientAPI_EvalConfig evalConfig)
    {
        // The false argument is the same for every instance; configName starts null.
        super(service, filename, password, false, evalConfig);
        this.service = service;
    }
}
