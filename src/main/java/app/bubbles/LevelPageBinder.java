/*
 * Renders one level-map page into a single screen-sized bitmap and sets it on the page's
 * ImageView. On the first bind it computes the bubble size and the ten slot positions, stores them
 * in LevelMap and reuses them on every later page. Each slot gets a cached icon chosen by locked
 * state, current level or star count, with the level number drawn over it. Binding near either end
 * of the list adds a page, and the inserted index is passed on to a MissileSetupTask.
 */
package app.bubbles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import animation.RecyclerAdapter;
import animation.Vector2;
import animation.ViewUtils;

import app.board.Prefs;
import app.tasks.MissileSetupTask;

import com.torletor.bubbleshooterpro.R;

public final class LevelPageBinder implements RecyclerAdapter.OnItemClickListener
{
	public final LevelMap levelMap;

	public LevelPageBinder(LevelMap levelMap)
	{
		this.levelMap = levelMap;
	}

	@Override
	public final void bindItem(View view, int position)
	{
		levelMap.currentPage = levelMap.levels.get(position);
		int appendedIndex = -1;
		// Binding the second-to-last page appends the next page number, so the list grows as the
		// user scrolls toward higher levels.
		if (position == levelMap.levels.size() - 2)
		{
			levelMap.levels.add(new LevelMap.LevelPage(levelMap.levels.get(levelMap.levels.size() - 1).level + 1));
			appendedIndex = levelMap.levels.size() - 1;
		}
		int appendedIndex_or_prependedIndex = appendedIndex;
		// Binding index 1 while page 1 is not yet in the list inserts the page before the first.
		// If both insertions happen in one bind, index 0 is the one reported.
		if (position == 1 && levelMap.levels.get(0).level > 1)
		{
			levelMap.levels.add(0, new LevelMap.LevelPage(levelMap.levels.get(0).level - 1));
			appendedIndex_or_prependedIndex = 0;
		}
		ImageView imageFullPageBitmap = (ImageView) view.findViewById(R.id.imageFullPageBitmap);
		// Equals page * 10, the page's highest level; slots are filled top to bottom counting
		// down, so page 3 shows 30 in the top row and 21 in the bottom one.
		int levelNumber = 1 + ((levelMap.currentPage.level - 1) * 10) + 9;
		// Layout is computed once. Ten rows sit at 1 to 10 bubble heights and each bubble is one
		// height tall, so dividing the height by 11 makes the last row end at the bottom: a 720 x
		// 1100 view gives bubbleSize 100, gap 28.8, left 28.8, centre 310 and right 591.2.
		if(levelMap.screenWidth == 0)
		{
			levelMap.screenWidth = ViewUtils.getViewWidth(levelMap.floatingView);
			levelMap.screenHeight = ViewUtils.getViewHeight(levelMap.floatingView);
			levelMap.bubbleSize = levelMap.screenHeight / 11f;
			float gap    = 0.04f * levelMap.screenWidth;
			float left   = 0.00f * levelMap.screenWidth + gap;
			float center = 0.50f * levelMap.screenWidth - 0.5f * levelMap.bubbleSize;
			float right  = 1.00f * levelMap.screenWidth - levelMap.bubbleSize - gap;
			// zig-zag layout of the ten level bubbles of a page, one per row
			levelMap.pageBubblePositions.add(new Vector2(right,  levelMap.bubbleSize * 1.0f));
			levelMap.pageBubblePositions.add(new Vector2(center, levelMap.bubbleSize * 2.0f));
			levelMap.pageBubblePositions.add(new Vector2(left,   levelMap.bubbleSize * 3.0f));
			levelMap.pageBubblePositions.add(new Vector2(right,  levelMap.bubbleSize * 4.0f));
			levelMap.pageBubblePositions.add(new Vector2(center, levelMap.bubbleSize * 5.0f));
			levelMap.pageBubblePositions.add(new Vector2(left,   levelMap.bubbleSize * 6.0f));
			levelMap.pageBubblePositions.add(new Vector2(center, levelMap.bubbleSize * 7.0f));
			levelMap.pageBubblePositions.add(new Vector2(right,  levelMap.bubbleSize * 8.0f));
			levelMap.pageBubblePositions.add(new Vector2(left,   levelMap.bubbleSize * 9.0f));
			levelMap.pageBubblePositions.add(new Vector2(center, levelMap.bubbleSize * 10.0f));
		}

		Bitmap fullPageBitmap = Bitmap.createBitmap(levelMap.screenWidth, levelMap.screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(fullPageBitmap);

		for (int i = 0; i < levelMap.pageBubblePositions.size(); i++)
		{
			Vector2 pos = levelMap.pageBubblePositions.get(i);
			float posX = pos.posX;
			float posY = pos.posY;

			Bitmap ballBitmap = null;
			// Levels above the stored MaxLevelSeen value are drawn as locked, with no stars.
			final boolean locked = (levelNumber > Prefs.getInt(1, "MaxLevelSeen"));

			if (locked)
			{
				// Icons are cached per kind (locked, current, and 0 to 3 stars) and shared across
				// pages, so each is composed once.
				if(levelMap.lockedBubbleBitmap == null)
				{
					levelMap.lockedBubbleBitmap = levelMap.createBallBitmap(R.drawable.ball_01_13, 0);
				}
				ballBitmap = levelMap.lockedBubbleBitmap;
			}
			else
			{
				// Levels without a stars entry count as 0 stars.
				int starCount = levelMap.activity.starsPerLevel.stars.valueOr(levelNumber, 0);

				if(levelNumber == levelMap.currentLevel)
				{
					if(levelMap.currentBubbleBitmap == null)
					{
						levelMap.currentBubbleBitmap = levelMap.createBallBitmap(R.drawable.bubbles5_blue, starCount);
					}
					ballBitmap = levelMap.currentBubbleBitmap;
				}
				else
				{
					if(starCount == 0)
					{
						if(levelMap.bubbleBitmap0 == null)
						{
							levelMap.bubbleBitmap0 = levelMap.createBallBitmap(R.drawable.bubbles5_green, starCount);
						}
						ballBitmap = levelMap.bubbleBitmap0;
					}
					else if(starCount == 1)
					{
						if(levelMap.bubbleBitmap1 == null)
						{
							levelMap.bubbleBitmap1 = levelMap.createBallBitmap(R.drawable.bubbles5_green, starCount);
						}
						ballBitmap = levelMap.bubbleBitmap1;
					}
					else if(starCount == 2)
					{
						if(levelMap.bubbleBitmap2 == null)
						{
							levelMap.bubbleBitmap2 = levelMap.createBallBitmap(R.drawable.bubbles5_green, starCount);
						}
						ballBitmap = levelMap.bubbleBitmap2;
					}
					else if(starCount == 3)
					{
						if(levelMap.bubbleBitmap3 == null)
						{
							levelMap.bubbleBitmap3 = levelMap.createBallBitmap(R.drawable.bubbles5_green, starCount);
						}
						ballBitmap = levelMap.bubbleBitmap3;
					}
				}
			}
			canvas.drawBitmap(ballBitmap, posX, posY, null);

			float levelNumberX = posX + 0.50f * levelMap.bubbleSize;
			// x is the bubble's centre because the paint centres text; adding half the text size
			// to a point just below mid-height puts the digits near the bubble's vertical centre.
			float levelNumberY = posY + 0.53f * levelMap.bubbleSize + levelMap.levelNumberTextSize / 2;
			String levelNumberText = "" + levelNumber;
			Paint levelNumberPaint = levelMap.getLevelNumberPaint();
			canvas.drawText(levelNumberText, levelNumberX, levelNumberY, levelNumberPaint);

			if(ViewUtils.isDebug())
			{
				// Debug builds show the recorded score under the number; a missing record reads as
				// -1 and, like 0, is not drawn.
				int score = levelMap.activity.levelRecords.records.valueOr(levelNumber, -1);

				if (score > 0) {
					float scoreX = posX + 0.50f * levelMap.bubbleSize;
					float scoreY = posY + 0.760f * levelMap.bubbleSize + levelMap.starTextSize / 2;
					String scoreText = "" + score;
					Paint starCountPaint = levelMap.getStarCountPaint();
					canvas.drawText(scoreText, scoreX, scoreY, starCountPaint);
				}
			}
			levelNumber--;
		}

		if(fullPageBitmap != null)
		{
			imageFullPageBitmap.setImageBitmap(fullPageBitmap);
		}

		// The tag holds the page's lowest level, 21 for page 3, and the touch listener receives
		// the same view.
		imageFullPageBitmap.setTag(1 + (levelMap.currentPage.level - 1) * 10);
		imageFullPageBitmap.setOnTouchListener(new LevelSelectTouchListener(levelMap, imageFullPageBitmap));

		// Runs only when this bind inserted a page.
		if(appendedIndex_or_prependedIndex != -1)
		{
			ViewUtils.runDelayed(0, new MissileSetupTask(appendedIndex_or_prependedIndex, 1, levelMap));
		}
	}
}
