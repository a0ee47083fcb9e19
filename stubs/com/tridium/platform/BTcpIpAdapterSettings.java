// Stand-in for the host platform's adapter settings (not the platform): ipAddress and ipv6Address.
package com.tridium.platform;

import javax.baja.sys.BComponent;

public class BTcpIpAdapterSettings extends BComponent {}
