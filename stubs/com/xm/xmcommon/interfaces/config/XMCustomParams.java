// Stand-in for the XM analytics SDK (no registry serves it): the app's own common params.
package com.xm.xmcommon.interfaces.config;

import java.util.Map;

public interface XMCustomParams {
    Map<String, String> getCustomParamMap();
}
