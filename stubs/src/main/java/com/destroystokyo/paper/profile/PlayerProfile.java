// Stand-in for the Paper API: a player's id and name, as put on a skull.
package com.destroystokyo.paper.profile;

import java.util.UUID;

public interface PlayerProfile {

    UUID getId();

    String getName();
}
