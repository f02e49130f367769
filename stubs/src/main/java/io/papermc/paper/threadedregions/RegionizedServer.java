// Stand-in for Folia's RegionizedServer: only its presence matters (plug-ins detect Folia by it).
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
    private RegionizedServer() {}
}
