package app.board;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import animation.ViewUtils;

import app.tasks.ScreenSetupRunnable;

import app.layout.solver.SolverNode;

import physics.BodyEntry;
import physics.Throttle;

import solver.SolverListener;

public final class PictureCellListener implements SolverListener {

    public final GameBoard board;

    public PictureCellListener(GameBoard board) {
        this.board = board;
    }

    @Override
    public void onSolveStart() { }

    @Override
    public void onNodeChanged(SolverNode node) {
        Throttle world = board.world;

        int bodyId = node.source.id;

        BodyEntry entry = world.getBody(bodyId);
        // Nodes whose source id has no registered body are ignored.
        if (entry == null) return;

        if (entry.type.equals("picture_cell")) {
            Animator anim = (ObjectAnimator) entry.props.get("animator");
            // Only cells built by explodePicture with dynamic=true carry an "animator". Cancelling
            // it stops the endless x oscillation, and only those entries are marked dead.
            if (anim != null){
                anim.cancel();
                entry.props.remove("animator");
                entry.dead = true;
            }

            // The setup task is posted for every picture cell change, animated or not.
            ViewUtils.runDelayed(0, new ScreenSetupRunnable(7, entry));
        }
    }

    @Override
    public void onSolveEnd() { }

    @Override
    public void onSolveReset() { }
}
