/*
 * Runs a Pass over a range of grid columns: for each column it visits every row, sets the
 * cell-centre position, calls process() with that column's own scratch Vec3s, copies the result
 * into the pass's grid when there is one, and counts the column.
 */
package app.particles;

public final class RowTask
  implements Runnable
{
  public final FluidSimulation.Pass pass;
  public final int startRow;
  public final int endRow;

  public RowTask(FluidSimulation.Pass pass, int startRow, int endRow)
  {
    this.pass = pass;
    this.startRow = startRow;
    this.endRow = endRow;
  }

  @Override
  public final void run()
  {
    for (int i = this.startRow; i < this.endRow; i++)
    {
      FluidSimulation.Vec3 position = this.pass.rowA[i];
      FluidSimulation.Vec3 result = this.pass.rowB[i];
      FluidSimulation.Vec3 temp = this.pass.rowC[i];
      for (int j = 0; j < FluidSimulation.gridHeight; j++)
      {
        // cell centre in normalized grid coordinates
        position.x = ((i + 0.5F) / FluidSimulation.gridWidth);
        position.y = ((j + 0.5F) / FluidSimulation.gridHeight);
        this.pass.process(position, i, j, result, temp);
        FluidSimulation.Grid target = this.pass.grid;
        if (target != null)
          target.cells[i][j].copy(result);
      }
      // Counted once per column, so execute() waits for gridWidth increments in all.
      this.pass.doneRows.incrementAndGet();
    }
  }
}
