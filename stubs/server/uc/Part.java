// Stands in for one side of the UC server (a group of its REST paths): each Part registers the paths
// it serves on the UcServer frame. The frame lists every part once, in UcServer.PARTS.
package uc;

public interface Part {

    /** Registers this part's paths (server.on(path, handler)); called once per server start. */
    void register(UcServer server);
}
