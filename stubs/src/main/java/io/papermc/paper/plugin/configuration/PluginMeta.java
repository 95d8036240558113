// Stand-in for the Paper API: a plugin's name and version.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {

    String getName();

    String getVersion();
}
