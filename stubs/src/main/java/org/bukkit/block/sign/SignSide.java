// Stand-in for the Bukkit API: the four lines on one side of a sign.
package org.bukkit.block.sign;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface SignSide {

    void line(int index, Component line);

    List<Component> lines();
}
