/*
 * Runs a grid-based fluid simulation driven by a touch pointer and draws its dye as a texture.
 * Each update() advects velocity and dye, adds splats for a moved pointer, applies a curl-based
 * force, then solves a pressure-like field with five Jacobi iterations and subtracts its
 * differences from velocity. draw() copies the dye into colors.A and renders it. Every step is a
 * Pass whose execute() splits the columns into chunks for a thread pool and waits for them. Fields
 * live in DoubleBuffers: passes read A and write B, and swap() makes the result the new A.
 */
package app.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;

import animation.GlRenderer;
import animation.ThreadPoolHolder;
import animation.ViewUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class FluidSimulation extends ParticleSystem
{
  /**
   * Rows per grid. Every Grid takes its row count from this value when it is built, and cellAt,
   * sample and bilinearSample clamp against it, so it must hold its final value before any Grid
   * exists.
   */
  public static int gridHeight;
  /**
   * Columns per grid. A Pass sizes its per-column scratch arrays from it at construction, and
   * execute() submits chunks of 40 columns, so 150 gives four tasks.
   */
  static int gridWidth = 150;
  /**
   * Seconds per step, set to 0.016 at the start of every update(); Advector and VorticityPass
   * scale by it.
   */
  public float timeStep;
  /**
   * Created by the first Pass.execute() when still null, and shut down when super.update() reports
   * true.
   */
  public ThreadPoolHolder workers = null;
  /**
   * Per-axis factor that Advector multiplies velocity by to turn it into a displacement in
   * normalized grid units.
   */
  public Vec3 cellScale = new Vec3();
  public DoubleBuffer velocity;
  public DoubleBuffer scratch;
  public DoubleBuffer divergence;
  public DoubleBuffer pressure;
  public DoubleBuffer dye;
  public DoubleBuffer colors;
  public Splatter splatter = new Splatter();
  public Advector advector = new Advector();
  public FluidSimulation.ColorRenderer renderer = new FluidSimulation.ColorRenderer();
  public FluidSimulation.DivergencePass divergencePass = new FluidSimulation.DivergencePass();
  public FluidSimulation.VorticityPass vorticityPass = new FluidSimulation.VorticityPass();
  public FluidSimulation.PressurePass pressurePass = new FluidSimulation.PressurePass();
  public FluidSimulation.DecayPass decayPass = new FluidSimulation.DecayPass();
  public FluidSimulation.JacobiPass jacobiPass = new FluidSimulation.JacobiPass();
  public FluidSimulation.ProjectionPass projectionPass = new FluidSimulation.ProjectionPass();
  /**
   * Only pointers[0] is driven by setPosition() and reset(); update() splats every pointer whose
   * moved flag is set.
   */
  public Pointer[] pointers = new Pointer[] { new Pointer() };

  public FluidSimulation(ParticleLayer layer)
  {
    super(layer);
  }

  /**
   * Returns the grid's own cell, not a copy, with both indices clamped to the edge, so a neighbour
   * lookup one cell past the border repeats the border cell: column -1 reads column 0.
   */
  public static Vec3 cellAt(Grid grid, int column, int row)
  {
    if (column < 0)
      column = 0;
    else if (column > gridWidth - 1)
      column = gridWidth - 1;
    if (row < 0)
      row = 0;
    else if (row > gridHeight - 1)
      row = gridHeight - 1;
    return grid.cells[column][row];
  }

  /**
   * Maps u and v in [0, 1] onto [0, gridWidth-1] and [0, gridHeight-1], so 0 hits the first cell
   * and 1 the last, then blends the four surrounding cells into out. With gridWidth 150, u = 0.5
   * gives 74.5, which is columns 74 and 75 with weight 0.5 each. At u = 1 the upper neighbour
   * clamps onto the same column and fracX is 0.
   */
  public static void bilinearSample(Grid grid, float u, float v, Vec3 out)
  {
    float f1 = v * (gridHeight - 1);
    float f2 = clamp(u * (gridWidth - 1), gridWidth - 1);
    float f3 = clamp(f1, gridHeight - 1);
    int i = (int)f2;
    int k = i + 1;
    if (k < 0)
      k = 0;
    else if (k > gridWidth - 1)
      k = gridWidth - 1;
    int m = (int)f3;
    int n = m + 1;
    if (n < 0)
      n = 0;
    else if (n > gridHeight - 1)
      n = gridHeight - 1;
    float fracX = f2 - i;
    float fracY = f3 - m;
    Vec3 cell00 = grid.cells[i][m];
    Vec3 cell01 = grid.cells[i][n];
    Vec3 cell10 = grid.cells[k][m];
    Vec3 cell11 = grid.cells[k][n];
    float weight00 = (1.0F - fracX) * (1.0F - fracY);
    float weight10 = fracX * (1.0F - fracY);
    float weight01 = (1.0F - fracX) * fracY;
    float weight11 = fracX * fracY;
    out.set(weight00 * cell00.x + weight10 * cell10.x + weight01 * cell01.x + weight11 * cell11.x, weight00 * cell00.y + weight10 * cell10.y + weight01 * cell01.y + weight11 * cell11.y, weight00 * cell00.z + weight10 * cell10.z + weight01 * cell01.z + weight11 * cell11.z);
  }

  /**
   * In nearest mode this returns the grid cell itself and leaves out untouched, so callers copy
   * the result instead of changing it.
   */
  public static Vec3 sample(Grid grid, Vec3 position, Vec3 out)
  {
    if (grid.bilinear)
    {
      bilinearSample(grid, position.x, position.y, out);
      return out;
    }
    // Truncation picks the cell containing the position; a cell centre (column + 0.5) / gridWidth
    // maps back to that column.
    int j = (int)(position.x * gridWidth);
    int i = (int)(position.y * gridHeight);
    if (j < 0)
      j = 0;
    else if (j > gridWidth - 1)
      j = gridWidth - 1;
    if (i < 0)
      i = 0;
    else if (i > gridHeight - 1)
      i = gridHeight - 1;
    return grid.cells[j][i];
  }

  /**
   * Each pass reads A of its inputs and writes B of its output, and the swap() after it publishes
   * the result; a pass writing into the grid it reads would see neighbours already updated in the
   * same step. The order is advection, splats, the difference pass into divergence.A, the force
   * built from it, the divergence-like field into pressure.A, then the solve and gradient
   * subtraction.
   */
  @Override
  public final boolean update()
  {
    this.timeStep = 0.016F;
    // When the base system reports true, the pool is shut down and given up to an hour to finish
    // queued tasks before returning true; no simulation step runs then.
    if (super.update())
    {
      ThreadPoolHolder pool = this.workers;
      pool.executor.shutdown();
      try
      {
        pool.executor.awaitTermination(1L, TimeUnit.HOURS);
      }
      catch (InterruptedException ignored)
      {
      }
      return true;
    }
    // Velocity carries itself: the same grid supplies the backtrace velocity and the sampled
    // values.
    this.advector.velocityGrid = this.advector.source = this.velocity.A;
    this.advector.decay = 0.99F;
    this.advector.execute(this.velocity.B);
    this.velocity.swap();
    // For dye, source supplies the backtrace velocity and velocityGrid is the field being moved.
    this.advector.source = this.velocity.A;
    this.advector.velocityGrid = this.dye.A;
    this.advector.decay = 0.97F;
    this.advector.execute(this.dye.B);
    this.dye.swap();
    for (int j = 0; j < this.pointers.length; j++)
    {
      Pointer pointer = this.pointers[j];
      if (pointer.moved)
      {
        splat(pointer.x, pointer.y, pointer.dx, pointer.dy, pointer.color);
        pointer.moved = false;
      }
    }
    // divergence.A receives, in x, the combination of neighbouring velocity components that
    // VorticityPass reads back as curl.
    this.divergencePass.grid3 = this.velocity.A;
    this.divergencePass.execute(this.divergence.A);
    this.vorticityPass.grid8 = this.velocity.A;
    this.vorticityPass.curlGrid = this.divergence.A;
    this.vorticityPass.execute(this.velocity.B);
    this.velocity.swap();
    // pressure.A receives, in x, half the sum of the velocity's central differences; it is the
    // right-hand side for the Jacobi iterations.
    this.pressurePass.grid5 = this.velocity.A;
    this.pressurePass.execute(this.pressure.A);
    // The previous step's solution in scratch is scaled by 0.8 and used as the starting guess,
    // rather than starting from zero.
    this.decayPass.grid2 = this.scratch.A;
    this.decayPass.decay = 0.8F;
    this.decayPass.execute(this.scratch.B);
    this.scratch.swap();
    this.jacobiPass.grid7 = this.scratch.A;
    this.jacobiPass.source = this.pressure.A;
    // Five iterations; grid7 is reassigned each time because swap() has moved the latest estimate
    // into scratch.A.
    for (int j = 0; j < 5; j++)
    {
      this.jacobiPass.grid7 = this.scratch.A;
      this.jacobiPass.execute(this.scratch.B);
      this.scratch.swap();
    }
    // Subtracts the neighbour differences of the solved field in scratch.A from velocity.A and
    // writes the corrected velocity to velocity.B.
    this.projectionPass.grid6 = this.scratch.A;
    this.projectionPass.pressure = this.velocity.A;
    this.projectionPass.execute(this.velocity.B);
    this.velocity.swap();
    return false;
  }

  /**
   * The renderer samples colors.A, a cell-by-cell copy of the current dye, and execute(null)
   * uploads and draws the result instead of storing it in a grid.
   */
  @Override
  public final void draw(Canvas canvas)
  {
    Vec3[][] source = this.dye.A.cells;
    Vec3[][] target = this.colors.A.cells;
    for (int i = 0; i < source.length; i++)
    {
      for (int j = 0; j < source[i].length; j++)
        target[i][j].copy(source[i][j]);
    }
    this.renderer.grid4 = this.colors.A;
    this.renderer.execute(null);
  }

  /**
   * Each call records a velocity ten times the screen displacement since the previous call: moving
   * from x = 100 to 103 gives dx = 30. moved is always set, since active is true by then, and
   * update() clears it after splatting.
   */
  @Override
  public final void setPosition(int x, int y)
  {
    Pointer pointer = this.pointers[0];
    if (!pointer.active)
    {
      pointer.active = true;
      // A color is picked only on the first move after reset(); each channel is randomUnit() plus
      // 0.7. That move starts from its own point, so it adds no velocity.
      pointer.color = new float[] { ViewUtils.randomUnit() + 0.7F, ViewUtils.randomUnit() + 0.7F, ViewUtils.randomUnit() + 0.7F };
      pointer.x = x;
      pointer.y = y;
    }
    Pointer current = this.pointers[0];
    current.moved = current.active;
    float newX = x;
    current.dx = (newX - current.x) * 10.0F;
    float newY = y;
    current.dy = (newY - current.y) * 10.0F;
    current.x = newX;
    current.y = newY;
  }

  /**
   * Clearing active makes the next setPosition() start a new stroke at its own point with a new
   * color, instead of splatting the jump from the last position.
   */
  @Override
  public final void reset()
  {
    this.pointers[0].active = false;
  }

  /**
   * Column-major: the first index is the column (gridWidth of them), the second the row; each cell
   * is a distinct Vec3.
   */
  public final Vec3[][] createGrid(int rows)
  {
    Vec3[][] grid = new Vec3[gridWidth][];
    for (int j = 0; j < gridWidth; j++)
    {
      grid[j] = new Vec3[rows];
      for (int i = 0; i < rows; i++)
        grid[j][i] = new Vec3();
    }
    return grid;
  }

  /**
   * Converts screen coordinates to normalized grid coordinates with y flipped, since grid row 0 is
   * at the bottom. With a 1000 by 2000 base, (500, 500) becomes centre (0.5, 0.75) and aspect 0.5.
   * The velocity splat adds (dx, -dy), flipping dy for the same reason. The dye splat reuses
   * centre and aspect and adds the pointer color times 0.3.
   */
  public final void splat(float x, float y, float dx, float dy, float[] color)
  {
    Splatter brush = this.splatter;
    brush.source = this.velocity.A;
    float w = this.baseWidth;
    float h = this.baseHeight;
    brush.aspect = w / h;
    brush.center.x = x / w;
    brush.center.y = 1.0F - y / h;
    brush.color.set(dx, -dy, 1.0F);
    this.splatter.execute(this.velocity.B);
    this.velocity.swap();
    brush = this.splatter;
    brush.source = this.dye.A;
    brush.color.set(color[0] * 0.3F, color[1] * 0.3F, color[2] * 0.3F);
    this.splatter.execute(this.dye.B);
    this.dye.swap();
  }

  /**
   * Clamps to [0, max]; with max = 1 it puts color channels in the range Color.rgb takes for
   * floats.
   */
  public static float clamp(float value, float max)
  {
    if (value < 0.0F)
      value = 0.0F;
    else if (value > max)
      value = max;
    return value;
  }

  /**
   * For each cell it follows the velocity in source back by timeStep * cellScale, bilinearly
   * samples velocityGrid at that point, and scales all three components by decay. update() uses
   * 0.99 for velocity and 0.97 for dye.
   */
  public final class Advector extends FluidSimulation.Pass
  {
    public FluidSimulation.Grid source;
    public FluidSimulation.Grid velocityGrid;
    public float decay = 0.99F;

    public Advector()
    {
      super();
    }

    @Override
    public final void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      FluidSimulation.Vec3 cell = FluidSimulation.cellAt(this.source, column, row);
      float step = FluidSimulation.this.timeStep;
      FluidSimulation.Vec3 scale = FluidSimulation.this.cellScale;
      float f1 = position.x - cell.x * step * scale.x;
      float f2 = position.y - cell.y * step * scale.y;
      FluidSimulation.bilinearSample(this.velocityGrid, f1, f2, temp);
      result.copy(temp);
      result.x *= this.decay;
      result.y *= this.decay;
      result.z *= this.decay;
    }
  }

  /**
   * Writes each cell's clamped color into pixels, flipping rows because bitmap row 0 is the top:
   * with gridHeight 200, grid row 0 goes to bitmap row 199. Pass.execute(null) then uploads the
   * pixels.
   */
  public final class ColorRenderer extends FluidSimulation.Pass
  {
    public FluidSimulation.Grid grid4;
    public Bitmap bitmap = null;
    public int[] pixels = null;
    /**
     * GL texture name of the last upload, or -1 when none is held.
     */
    public int textureId = -1;

    public ColorRenderer()
    {
      super();
    }

    /**
     * Synchronized: its rows run on several workers, and the first one allocates the bitmap and the
     * pixels the others write.
     */
    @Override
    public final synchronized void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      if (this.bitmap == null)
      {
        this.bitmap = Bitmap.createBitmap(FluidSimulation.gridWidth, FluidSimulation.gridHeight, Bitmap.Config.ARGB_8888);
        this.pixels = new int[FluidSimulation.gridHeight * FluidSimulation.gridWidth];
        ViewUtils.getScreenWidth();
      }
      FluidSimulation.Vec3 color = FluidSimulation.sample(this.grid4, position, temp);
      this.pixels[(FluidSimulation.gridWidth * (FluidSimulation.gridHeight - row - 1) + column)] = Color.rgb(FluidSimulation.clamp(color.x, 1.0F), FluidSimulation.clamp(color.y, 1.0F), FluidSimulation.clamp(color.z, 1.0F));
      result.copy(color);
    }
  }

  /**
   * Multiplies each cell of grid2, sampled at the cell centre, by decay; update() uses it to carry
   * 80% of the last pressure solution into the next step.
   */
  public final class DecayPass extends FluidSimulation.Pass
  {
    public FluidSimulation.Grid grid2;
    public float decay = 0.8F;

    public DecayPass()
    {
      super();
    }

    @Override
    public final void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      result.copy(FluidSimulation.sample(this.grid2, position, temp));
      result.x *= this.decay;
      result.y *= this.decay;
      result.z *= this.decay;
    }
  }

  /**
   * Stores in x the right-minus-left difference of y plus the below-minus-above difference of x,
   * with edges clamped; y and z are zero. A uniform field gives 0.
   */
  public final class DivergencePass extends FluidSimulation.Pass
  {
    public FluidSimulation.Grid grid3;

    public DivergencePass()
    {
      super();
    }

    @Override
    public final void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      float f1 = FluidSimulation.cellAt(this.grid3, column - 1, row).y;
      float f2 = FluidSimulation.cellAt(this.grid3, column + 1, row).y;
      float f3 = FluidSimulation.cellAt(this.grid3, column, row + 1).x;
      float f4 = FluidSimulation.cellAt(this.grid3, column, row - 1).x;
      result.set(f2 - f1 - f3 + f4, 0.0F, 0.0F);
    }
  }

  /**
   * A holds the current field that passes read, B the one they write. A buffer built without a
   * back buffer has B null, so swapping it would leave A null.
   */
  public final class DoubleBuffer
  {
    public FluidSimulation.Grid A;
    public FluidSimulation.Grid B;

    public DoubleBuffer(boolean withBackBuffer, boolean bilinear)
    {
      this.A = new FluidSimulation.Grid(bilinear);
      if (withBackBuffer)
        this.B = new FluidSimulation.Grid(bilinear);
    }

    public final void swap()
    {
      FluidSimulation.Grid front = this.A;
      this.A = this.B;
      this.B = front;
    }
  }

  /**
   * bilinear selects how sample() reads the grid. The cells are allocated when the Grid is built,
   * sized gridWidth by the gridHeight of that moment.
   */
  public final class Grid
  {
    public boolean bilinear = true;
    public FluidSimulation.Vec3[][] cells = FluidSimulation.this.createGrid(FluidSimulation.gridHeight);

    public Grid(boolean bilinear)
    {
      this.bilinear = bilinear;
    }
  }

  /**
   * One Jacobi iteration: the sum of the four clamped neighbours in grid7 minus source at the
   * cell, divided by four. Neighbours 1, 1, 1, 1 and source 0.4 give (4 - 0.4) * 0.25 = 0.9.
   */
  public final class JacobiPass extends FluidSimulation.Pass
  {
    public FluidSimulation.Grid grid7;
    public FluidSimulation.Grid source;

    public JacobiPass()
    {
      super();
    }

    @Override
    public final void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      float f1 = FluidSimulation.cellAt(this.grid7, column - 1, row).x;
      float f2 = FluidSimulation.cellAt(this.grid7, column + 1, row).x;
      float f3 = FluidSimulation.cellAt(this.grid7, column, row + 1).x;
      float f4 = FluidSimulation.cellAt(this.grid7, column, row - 1).x;
      result.set((f1 + f2 + f4 + f3 - FluidSimulation.cellAt(this.source, column, row).x) * 0.25F, 0.0F, 0.0F);
    }
  }

  /**
   * Base of every grid operation. Subclasses define process() for one cell, and execute() runs it
   * over all cells and copies each result into grid unless grid is null. rowA, rowB and rowC give
   * each column its own position, result and temp Vec3, so concurrent tasks never share scratch
   * objects. Only one execute() per pass may run at a time, since grid and doneRows belong to the
   * pass.
   */
  public class Pass
  {
    public FluidSimulation.Grid grid;
    public FluidSimulation.Vec3[] rowA = new FluidSimulation.Vec3[FluidSimulation.gridWidth];
    public FluidSimulation.Vec3[] rowB = new FluidSimulation.Vec3[FluidSimulation.gridWidth];
    public FluidSimulation.Vec3[] rowC = new FluidSimulation.Vec3[FluidSimulation.gridWidth];
    /**
     * Columns finished by RowTasks in the current execute(); reset to 0 at its start.
     */
    public AtomicInteger doneRows = new AtomicInteger();

    public Pass()
    {
      for (int i = 0; i < FluidSimulation.gridWidth; i++)
        this.rowA[i] = new FluidSimulation.Vec3();
      for (int i = 0; i < FluidSimulation.gridWidth; i++)
        this.rowB[i] = new FluidSimulation.Vec3();
      for (int i = 0; i < FluidSimulation.gridWidth; i++)
        this.rowC[i] = new FluidSimulation.Vec3();
    }

    public void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      throw null;
    }

    public final void execute(FluidSimulation.Grid target)
    {
      if (FluidSimulation.this.workers == null)
        FluidSimulation.this.workers = new ThreadPoolHolder();
      this.doneRows.set(0);
      this.grid = target;
      int i = 0;
      while (i < FluidSimulation.gridWidth)
      {
        // Columns are submitted in chunks of 40, each a RowTask over [i, i + 40), the last one cut
        // at gridWidth.
        int j = Math.min(i + 40, FluidSimulation.gridWidth);
        FluidSimulation.this.workers.executor.submit(new RowTask(this, i, j));
        i = j;
      }
      // Polls every millisecond until every column has been counted; interrupts are swallowed and
      // the wait continues.
      while (this.doneRows.get() < FluidSimulation.gridWidth)
      {
        try
        {
          Thread.sleep(1L);
        }
        catch (InterruptedException ignored)
        {
        }
      }
      // Without a target grid the result goes to the on-screen texture.
      if (target == null)
      {
        FluidSimulation.ColorRenderer output = FluidSimulation.this.renderer;
        output.bitmap.setPixels(output.pixels, 0, FluidSimulation.gridWidth, 0, 0, FluidSimulation.gridWidth, FluidSimulation.gridHeight);
        int oldTexture = output.textureId;
        // -1 marks that no texture is held: none was uploaded yet, or the last one was deleted
        // after its draw.
        if (oldTexture != -1)
        {
          GlRenderer.textureCache.remove(Integer.valueOf(oldTexture));
          int[] handles = GlRenderer.textureNameBuffer;
          // textureNameBuffer is the one-element array glDeleteTextures reads the handle from.
          handles[0] = oldTexture;
          GLES20.glDeleteTextures(1, handles, 0);
          GlRenderer.checkGlError();
          GlRenderer.lastBoundTexture = -1.0F;
        }
        // The new texture is drawn once and deleted straight after, so textureId ends at -1 on
        // every call.
        int texture = output.textureId = GlRenderer.loadTexture(output.bitmap);
        GlRenderer.drawQuad(texture, 0.0F, 0.0F, 1000.0F, 2000.0F, 0.0F, -1, true, 0.0F);
        int drawnTexture = output.textureId;
        GlRenderer.textureCache.remove(Integer.valueOf(drawnTexture));
        int[] handles = GlRenderer.textureNameBuffer;
        handles[0] = drawnTexture;
        GLES20.glDeleteTextures(1, handles, 0);
        GlRenderer.checkGlError();
        GlRenderer.lastBoundTexture = -1.0F;
        output.textureId = -1;
        return;
      }
    }
  }

  /**
   * Writes into x half of right.x - left.x + above.y - below.y, with outside neighbours reflected
   * by edgeValue.
   */
  public final class PressurePass extends FluidSimulation.Pass
  {
    public FluidSimulation.Grid grid5;

    public PressurePass()
    {
      super();
    }

    // Reads a velocity component, negated where the cell lies outside the grid.
    public final float edgeValue(int column, int row, boolean horizontal)
    {
      // Each sign flips only for its own axis. At column 0 the left neighbour reads column 0's x
      // negated, so right minus left becomes right.x + x0.
      int ySign = 1;
      int xSign = 1;
      if (column < 0)
      {
        xSign = -1;
        column = 0;
      }
      if (column > FluidSimulation.gridWidth - 1)
      {
        xSign = -1;
        column = FluidSimulation.gridWidth - 1;
      }
      if (row < 0)
      {
        ySign = -1;
        row = 0;
      }
      if (row > FluidSimulation.gridHeight - 1)
      {
        ySign = -1;
        row = FluidSimulation.gridHeight - 1;
      }
      FluidSimulation.Vec3 cell = FluidSimulation.cellAt(this.grid5, column, row);
      if (horizontal)
        return cell.x * xSign;
      return cell.y * ySign;
    }

    @Override
    public final void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      float f2 = edgeValue(column - 1, row, true);
      float f3 = edgeValue(column + 1, row, true);
      float f1 = edgeValue(column, row + 1, false);
      float f4 = edgeValue(column, row - 1, false);
      result.set((f3 - f2 + f1 - f4) * 0.5F, 0.0F, 0.0F);
    }
  }

  /**
   * Subtracts the neighbour differences of grid6 from the velocity held in the pressure field,
   * which update() sets to velocity.A. It writes x - (right - left) and y - (above - below), with
   * edges clamped.
   */
  public final class ProjectionPass extends FluidSimulation.Pass
  {
    public FluidSimulation.Grid grid6;
    public FluidSimulation.Grid pressure;

    public ProjectionPass()
    {
      super();
    }

    @Override
    public final void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      float f1 = FluidSimulation.cellAt(this.grid6, column - 1, row).x;
      float f2 = FluidSimulation.cellAt(this.grid6, column + 1, row).x;
      float f3 = FluidSimulation.cellAt(this.grid6, column, row + 1).x;
      float f4 = FluidSimulation.cellAt(this.grid6, column, row - 1).x;
      FluidSimulation.Vec3 cell = FluidSimulation.cellAt(this.pressure, column, row);
      result.set(cell.x - (f2 - f1), cell.y - (f3 - f4), 0.0F);
    }
  }

  /**
   * Touch state: active marks an ongoing stroke, moved a position change not yet splatted. x and y
   * are the last screen position, and dx and dy are ten times the last displacement.
   */
  public final class Pointer
  {
    public boolean active;
    public boolean moved;
    public float[] color = { 30.0F, 0.0F, 300.0F };
    public float x;
    public float y;
    public float dx;
    public float dy;
  }

  /**
   * Adds color times a falloff of 1 - d²/radius² around center to the sample of source, with d
   * measured after scaling the x offset by aspect; outside radius it only copies the sample. With
   * radius 0.055, d² = 0.0015 gives (0.003025 - 0.0015) / 0.003025 ≈ 0.50.
   */
  public final class Splatter extends FluidSimulation.Pass
  {
    public FluidSimulation.Grid source;
    public float aspect;
    public FluidSimulation.Vec3 color = new FluidSimulation.Vec3();
    public FluidSimulation.Vec3 center = new FluidSimulation.Vec3();
    public float radius = 0.055F;

    public Splatter()
    {
      super();
    }

    @Override
    public final void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      float f4 = position.x - this.center.x;
      float f2 = position.y - this.center.y;
      float f3 = f4 * this.aspect;
      FluidSimulation.Vec3 base = FluidSimulation.sample(this.source, position, temp);
      result.copy(this.color);
      float distance = f2 * f2 + f3 * f3;
      float radiusSquared = this.radius * this.radius;
      float falloff;
      if (distance > radiusSquared)
        falloff = 0.0F;
      else
        falloff = (radiusSquared - distance) / radiusSquared;
      result.x *= falloff;
      result.y *= falloff;
      result.z *= falloff;
      result.x += base.x;
      result.y += base.y;
      result.z += base.z;
    }
  }

  /**
   * Mutable triple of floats used for positions, velocities, scalar fields kept in x, and colors.
   */
  public final class Vec3
  {
    public float x;
    public float y;
    public float z;

    public final void set(float x, float y, float z)
    {
      this.x = x;
      this.y = y;
      this.z = z;
    }

    public final void copy(Vec3 other)
    {
      this.x = other.x;
      this.y = other.y;
      this.z = other.z;
    }

    @Override
    public final String toString()
    {
      return ViewUtils.formatFloat(this.x) + "," + ViewUtils.formatFloat(this.y) + "," + ViewUtils.formatFloat(this.z);
    }
  }

  /**
   * Adds timeStep times a force to the velocity in grid8, built from the curl field's x. f1 is
   * |curl above| - |curl below|, and f2 is strength * curl divided by about |f1|, or by 1e-5 when
   * f1 is 0. The x gain is f1 * f2 * dt and the y gain f2 * 1e-5 * dt. So f1 = 0.2 and curl 0.1
   * give f2 = 12.5 and add 0.04 to x. With f1 = 0, x is unchanged and y gains strength * curl * dt
   * = 0.04.
   */
  public final class VorticityPass extends FluidSimulation.Pass
  {
    public FluidSimulation.Grid grid8;
    public FluidSimulation.Grid curlGrid;
    public float strength = 25.0F;

    public VorticityPass()
    {
      super();
    }

    @Override
    public final void process(FluidSimulation.Vec3 position, int column, int row, FluidSimulation.Vec3 result, FluidSimulation.Vec3 temp)
    {
      float above = FluidSimulation.cellAt(this.curlGrid, column, row + 1).x;
      float below = FluidSimulation.cellAt(this.curlGrid, column, row - 1).x;
      float curl = FluidSimulation.cellAt(this.curlGrid, column, row).x;
      float f1 = Math.abs(above) - Math.abs(below);
      float f2 = 1.0F / (f1 == 0.0F ? 1.0E-005F : (float)Math.sqrt(f1 * f1 + 9.9999994E-11F)) * this.strength * curl;
      FluidSimulation.Vec3 cell = FluidSimulation.cellAt(this.grid8, column, row);
      float step = FluidSimulation.this.timeStep;
      result.set(f1 * f2 * step + cell.x, f2 * 1.0E-005F * step + cell.y, 0.0F);
    }
  }
}
