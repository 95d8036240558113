// Stand-in for the Paper server: a profile is its id and name.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.UUID;

public record StandInProfile(UUID getId, String getName) implements PlayerProfile {
}
