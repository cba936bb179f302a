package physics;

import android.view.View;

import animation.ViewUtils;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

import java.util.HashMap;

/**
 * One view and its body. The body starts at the view's centre, sized by the view, and its fixture
 * carries the view id as user data. type is the tag's label.
 */
public final class BodyEntry
{
    public PhysicsWorld physicsWorld;
    public View view;
    public Body body;
    public String tag;
    public String type = "";
    public HashMap<String, Object> extras = new HashMap<>();
    public boolean animationCancelled = false;

    /** Where the view stood when it was registered. */
    public float startX, startY;

    /** Where update last put the view; a view found elsewhere was moved by someone else. */
    public float lastX, lastY;

    public BodyEntry(PhysicsWorld physicsWorld, View view)
    {
        this.physicsWorld = physicsWorld;
        this.view = view;
        startX = lastX = view.getX();
        startY = lastY = view.getY();
        tag = ViewUtils.getTagString(view);

        BodyDef def = new BodyDef();
        def.position.set(ViewUtils.getCenterX(view) / PhysicsWorld.pixelsPerUnit, ViewUtils.getCenterY(view) / PhysicsWorld.pixelsPerUnit);
        def.angle = (float) Math.toRadians(view.getRotation());
        body = physicsWorld.world.createBody(def);
        applyTag(tag);
    }

    public int getId()
    {
        return view.getId();
    }

    /**
     * Applies a tag string: keys bodyType (static, kinematic, dynamic), shape (circle, else a
     * rectangle), restitution, friction, density, linearDumping, gravityScale, massData (the
     * mass), groupIndex, category, velocity ("x,y") and label. The fixture is made anew each time.
     */
    public void applyTag(String text)
    {
        if (body == null)
            return;

        FixtureDef def = new FixtureDef();
        boolean circle = false;
        float mass = 0;
        for (String pair : text.split(";"))
        {
            String[] keyValue = pair.split("=");
            if (keyValue.length < 2)
                continue;
            String key = keyValue[0].trim();
            String value = keyValue[1].trim();

            if (key.equals("bodyType"))
                body.setType(value.equals("dynamic") ? BodyType.DYNAMIC : value.equals("kinematic") ? BodyType.KINEMATIC : BodyType.STATIC);
            else if (key.equals("shape"))
                circle = value.equals("circle");
            else if (key.equals("restitution"))
                def.restitution = Float.parseFloat(value);
            else if (key.equals("friction"))
                def.friction = Float.parseFloat(value);
            else if (key.equals("density"))
                def.density = Float.parseFloat(value);
            else if (key.equals("linearDumping"))
                body.setLinearDamping(Float.parseFloat(value));
            else if (key.equals("gravityScale"))
                body.setGravityScale(Float.parseFloat(value));
            else if (key.equals("massData"))
                mass = Float.parseFloat(value);
            else if (key.equals("groupIndex"))
                def.filter.groupIndex = Integer.parseInt(value);
            else if (key.equals("category") && value.matches("ball|shelfs"))
                // balls pass through balls and shelves: the shots start where the aiming ball
                // sits, and a shelf holds its items but not the shots aimed at them
                def.filter.groupIndex = -1;
            else if (key.equals("velocity"))
            {
                String[] xy = value.split(",");
                body.setLinearVelocity(new Vec2(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            }
            else if (key.equals("label"))
                type = value;
        }

        float halfWidth = ViewUtils.getViewWidth(view) * 0.5f / PhysicsWorld.pixelsPerUnit;
        float halfHeight = ViewUtils.getViewHeight(view) * 0.5f / PhysicsWorld.pixelsPerUnit;
        if (circle)
        {
            def.shape = new CircleShape();
            def.shape.m_radius = halfWidth;
        }
        else
        {
            PolygonShape box = new PolygonShape();
            box.setAsBox(halfWidth, halfHeight);
            def.shape = box;
        }

        if (body.getFixtureList() != null)
            body.destroyFixture(body.getFixtureList());
        Fixture fixture = body.createFixture(def);
        fixture.setUserData(view.getId());

        if (mass > 0)
        {
            MassData massData = new MassData();
            body.getMassData(massData);
            massData.mass = mass;
            body.setMassData(massData);
        }
    }

    public void setActive(boolean active)
    {
        body.setActive(active);
    }

    public void setRemoved(boolean removed)
    {
        if (removed)
            destroy(true);
    }

    /** Takes the entry out of the world; safe to call again. */
    public void destroy(boolean removeView)
    {
        if (physicsWorld.bodies.get(getId()) == this)
            physicsWorld.bodies.remove(getId());
        if (body != null)
        {
            physicsWorld.world.destroyBody(body);
            body = null;
        }
        if (removeView)
            ViewUtils.removeFromParent(view, false);
    }

    /** Scales the view and its shape about the centre. */
    public void setScale(float scale)
    {
        view.setScaleX(scale);
        view.setScaleY(scale);
        Shape shape = body.getFixtureList().getShape();
        if (shape instanceof PolygonShape)
        {
            PolygonShape box = (PolygonShape) shape;
            for (int i = 0; i < box.m_count; i++)
                box.m_vertices[i].mulLocal(scale);
        }
        else
            shape.m_radius *= scale;
    }

    /** The speed the body loses, as linear damping. */
    public void setDeceleration(float deceleration)
    {
        body.setLinearDamping(deceleration);
    }

    public void setLabel(String label)
    {
        type = label;
    }

    /** A named state: the "...Static" ones hold the body still until a tag is applied again. */
    public void setState(String state)
    {
        if (state.endsWith("Static"))
            body.setType(BodyType.STATIC);
    }

    /**
     * Moves the view to its body. A view that something else moved (an animator, say) takes its
     * body along instead.
     */
    public void update()
    {
        if (body == null)
            return;

        float scale = PhysicsWorld.pixelsPerUnit;
        float halfWidth = ViewUtils.getViewWidth(view) * 0.5f;
        float halfHeight = ViewUtils.getViewHeight(view) * 0.5f;
        if (view.getX() != lastX || view.getY() != lastY)
        {
            body.setTransform(new Vec2((view.getX() + halfWidth) / scale, (view.getY() + halfHeight) / scale), body.getAngle());
        }
        else
        {
            Vec2 position = body.getPosition();
            view.setX(position.x * scale - halfWidth);
            view.setY(position.y * scale - halfHeight);
            view.setRotation((float) Math.toDegrees(body.getAngle()));
        }
        lastX = view.getX();
        lastY = view.getY();
    }
}
