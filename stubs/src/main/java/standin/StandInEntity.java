// Stand-in for the Paper server: what every entity has, players included: an id, a place in a
// world, a scheduler that stops once it is removed.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.util.BoundingBox;

public abstract class StandInEntity implements Entity {

    private final UUID id;
    private final double width;
    private final double height;
    private final EntityScheduler scheduler = new StandInEntityScheduler(this::isValid);
    private volatile Location location;
    private volatile boolean removed;

    /** An entity of a player's size (0.6 across, 1.8 high), put into the location's world at once. */
    protected StandInEntity(UUID id, Location at) {
        this(id, at, 0.6, 1.8);
    }

    /**
     * An entity put into the location's world at once.
     *
     * @param width and @param height its bounds, standing on the location
     */
    protected StandInEntity(UUID id, Location at, double width, double height) {
        this.id = id;
        this.location = at.clone();
        this.width = width;
        this.height = height;
        world().add(this);
    }

    private StandInWorld world() {
        return (StandInWorld) location.getWorld();
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Moves it at once, into another world too; false once it is removed. */
    @Override
    public boolean teleport(Location to) {
        if (removed) {
            return false;
        }
        StandInWorld from = world();
        location = to.clone();
        if (world() != from) {
            from.remove(this);
            world().add(this);
        }
        return true;
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location to) {
        return CompletableFuture.completedFuture(teleport(to));
    }

    /** The stand-in has nothing ride anything. */
    @Override
    public List<Entity> getPassengers() {
        return List.of();
    }

    @Override
    public void remove() {
        removed = true;
        world().remove(this);
    }

    /** Whether it is still in its world. */
    public boolean isValid() {
        return !removed;
    }

    @Override
    public EntityScheduler getScheduler() {
        return scheduler;
    }

    /** Its bounds, standing on its location. */
    public BoundingBox getBoundingBox() {
        Location at = location;
        return new BoundingBox(at.getX() - width / 2, at.getY(), at.getZ() - width / 2,
                at.getX() + width / 2, at.getY() + height, at.getZ() + width / 2);
    }

    @Override
    public String toString() {
        Location at = location;
        return getClass().getSimpleName() + "{" + at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " "
                + at.getZ() + "}";
    }
}
