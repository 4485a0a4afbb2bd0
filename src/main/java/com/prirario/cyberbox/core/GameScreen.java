/*
 * Runs one puzzle level as a libGDX screen: swipes become one-cell moves on a Game, each move
 * plays as a short slide animation, and the board is drawn as textured 3D boxes with a 2D heads-up
 * layer on top. Gesture callbacks only queue a direction in nextMove. update(), called at the
 * start of every render(), advances animationStatus and hands the queued move to the Game once the
 * previous animation has finished. The moves map is filled by the Game and read by render() to
 * offset the sliding blocks. Level results, restarts and ads go through the LevelObserver, and
 * multiplayer events are shown as on-screen text.
 */
package com.prirario.cyberbox.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.HashMap;

/**
 * Acts as the screen, its own gesture listener and, when a multiplayer connector exists, the
 * observer of the multiplayer match.
 */
public class GameScreen implements Screen, GestureDetector.GestureListener, GameObserver {

	private AssetManager assets;
	/**
	 * Set once a drag has produced a move and cleared in panStop, so one continuous drag yields at
	 * most one move.
	 */
	private boolean panDone = false;
	/**
	 * Holds at most one pending step as a unit direction; update() consumes it only when no
	 * animation is running, then clears it whether or not the move succeeded.
	 */
	private Point nextMove = null;
	private final boolean useParticles = false;
	private ParticleEffect effect;
	private ParticleSystem particleSystem;
	/**
	 * Grows by ANIMATION_SPEED * delta each frame once the game is won; it slides the user down
	 * the screen, and update() ends the level when it passes 150.
	 */
	float victoryAnimationSteps = 0;
	/**
	 * Animation steps per second: with 50 here and 15 steps per move, one cell slide lasts 15 / 50
	 * = 0.3 s.
	 */
	final float ANIMATION_SPEED = 50;
	final float MAX_ANIMATION_STEPS = 15;
	/**
	 * Starting at the maximum means no slide is shown on the first frame and swipes are accepted
	 * at once.
	 */
	float animationStatus = MAX_ANIMATION_STEPS;
	/**
	 * One model per texture, built on first use and reused every frame. The user sphere is keyed
	 * by the user texture and the floor by the floor texture. dispose() releases every entry.
	 */
	private HashMap<Texture, Model> models = new HashMap<Texture, Model>();
	
	Environment environment = null;

	/**
	 * Tap position as fractions of the screen width and height, stored for taps outside the
	 * restart button.
	 */
	LastTap lastTap = null;
	
	/*
	 * The cyberbox game
	 */
	private CyberBoxGame game;

	/*
	 * The level
	 */
	private Level level;

	/*
	 * Points so far.
	 */
	private int points;
	
	/*
	 * The number of retries
	 */
	private int retries;

	/*
	 * The observer of that level.
	 */
	private LevelObserver levelObserver;

	/*
	 * The current game.
	 */
	private Game currentGame;

	/*
	 * 2D camera
	 */
	private OrthographicCamera camera2D;

	/*
	 * Our 3D camera
	 */
	Camera camera;

	/*
	 * 2D batch for texts
	 */
	SpriteBatch batch;

	/*
	 * Used to display the level boundaries
	 */
	private ShapeRenderer shapeRenderer;
	
	/*
	 * The number of moves performed by the user.
	 */
	int numberMoves;
	
	/*
	 * The models' batch
	 */
	private ModelBatch modelBatch;
	
	/*
	 * Used to build models
	 */
	private ModelBuilder modelBuilder;
	
	/*
	 * Moves list
	 */
	HashMap<Game.Move, Game.Move> moves;
	
	/*
	 * Particles and text messages shown on screen.
	 */
	ParticleManager particles;
	
	/*
	 * 3D floor texture.
	 */
	private Texture floor;
	
	/**
	 * Block textures are loaded with mipmaps in the constructor, and each also keys its own cached
	 * box model.
	 */
	Texture all_move;
	
	Texture blank_selector;
	
	/*
	 * Blocker block
	 */
	Texture blocker;
	
	Texture full_selector;
	
	/**
	 * push_up and zap_up serve all four directions; renderBlock rotates them.
	 */
	Texture left_right;
	Texture push_up;
	Texture up_down;
	Texture zap_up;

	/*
	 * User texture (also the key of the user's model).
	 */
	Texture user;
	
	/**
	 * Drawn as a 32 by 32 icon in the top-left corner of the 800 by 480 space; a tap there
	 * restarts the level.
	 */
	Texture restart;
	
	/*
	 * Default font
	 */
	private BitmapFont font;
	
	/**
	 * retries and points come from the caller, and a fresh Game is built from the level, so every
	 * screen starts at the level's initial layout.
	 */
	public GameScreen(CyberBoxGame game, Level level, LevelObserver observer, int retries, int points) {
		this.game = game;
		this.level = level;
		this.points = points;
		this.retries = retries;
		this.levelObserver = observer;
		this.currentGame = new Game(level);
		
		camera2D = new OrthographicCamera();
		// Fixed 800 by 480 virtual space for the HUD; inArea maps taps into the same space.
		camera2D.setToOrtho(false, 800, 480);

		//I need a 3d camera
		float fovy = 25; // Vertical field of view in degrees. Quite low.
		camera = new PerspectiveCamera(fovy, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		int sizeMax = (currentGame.boardW);
		// sizeMax / 2 is integer division. For a board 7 wide this gives position (3, 14, 9)
		// looking at (3, 0, 2.8), so the camera sits high and behind the board, tilted down.
		camera.position.set(sizeMax / 2, sizeMax * 2f, sizeMax * 9f / 7f);
		camera.lookAt(sizeMax / 2, 0, sizeMax * 2f / 5f);
		camera.near = .1f;
		camera.far = 300f;
		camera.update();

		//I need render 2D images too (fonts) on top of that 3D scene
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		numberMoves = 0;
		
		//I need to render models (so boxes and all other stuffs)
		modelBatch = new ModelBatch();
		modelBuilder = new ModelBuilder();

		moves = new HashMap<Game.Move, Game.Move>();
		particles = new ParticleManager();
		
		//Texture Images are here.
		floor = new Texture("floor.png");
		// The true flag generates mipmaps, which the MipMap minification filter set below needs.
		// The floor texture is loaded without mipmaps and is left out of that filter loop.
		all_move = new Texture(Gdx.files.internal("all_move.png"), true);
		blank_selector = new Texture(Gdx.files.internal("blank_selector.png"), true);
		blocker = new Texture(Gdx.files.internal("blocker.png"), true);
		full_selector = new Texture(Gdx.files.internal("full_selector.png"), true);
		left_right = new Texture(Gdx.files.internal("left_right.png"), true);
		push_up = new Texture(Gdx.files.internal("push_up.png"), true);
		up_down = new Texture(Gdx.files.internal("up_down.png"), true);
		zap_up = new Texture(Gdx.files.internal("zap_up.png"), true);
		user = new Texture(Gdx.files.internal("user.png"), true);
		restart = new Texture(Gdx.files.internal("restart.png"), true);

		for(Texture t: new Texture[]{restart, all_move, blank_selector, blocker, full_selector, left_right, push_up, up_down, zap_up, user})
			t.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
		
		particles.create();

		// The font belongs to the game's skin, so dispose() does not release it.
		font = game.getSkin().getFont("default-font");
		
		// Grey ambient light, grey fog and one white directional light are shared by every model
		// drawn.
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
		environment.set(new ColorAttribute(ColorAttribute.Fog, 0.25f, 0.25f, 0.25f, 1f));
		environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -1f, -0.8f, -0.2f));
		// Registration happens only when both the connector and its multiplayer object exist.
		if (game.googleConnector != null && game.googleConnector.googleMultiPlayer != null)
			game.googleConnector.googleMultiPlayer.setGameObserver(this);
	}
	
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	/**
	 * Coordinates are divided by the screen size first, so inArea receives fractions and scales
	 * them to 800 by 480.
	 */
	@Override
	public boolean tap(float x, float y, int count, int button) {	
		x /= Gdx.graphics.getWidth();
		y /= Gdx.graphics.getHeight();
		// The restart area is x in (0, 32) and y in (448, 480) in the virtual space, which is
		// where render() draws the restart icon.
		if (inArea(x, y, 0, 448, 32, 32))
		{
			//User want to restart game.
			if (retries > 0)
			{
				// With retries at 1 a restart tap drops it to 0 and the level is lost without a
				// reset. With 3 it drops to 2, an ad is shown and the board restarts. With retries
				// already 0 nothing is decremented, but the ad and the reset still happen.
				retries--;
				//That's it, no more retries: the level is lost.
				if (retries == 0)
				{
					levelOver(false);
					return true;
				}
			}
			levelObserver.showAds();
			//In all cases, reset the game (after showing the ad).
			numberMoves = 0;
			currentGame = new Game(level);
		}
		else
		{
			if (game.hasInvitation())
			{
			}
			// Any tap outside the button after winning ends the level at once, without waiting for
			// the victory animation.
			if (currentGame.isWon())
			{
				levelOver(true);
			}
			lastTap = new LastTap(x, y);			
		}
		return true;
	}
	
	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	/**
	 * A move is chosen from the first delta larger than 20 pixels in this event. Horizontal is
	 * checked first, so a diagonal drag becomes a left or right move. Positive deltaY means the
	 * finger moved down the screen.
	 */
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if ( !panDone && !currentGame.isWon() ) {
			// While a slide is running the event is swallowed without setting panDone, so a drag
			// that continues past the end of the animation can still trigger a move.
			if (animationStatus < MAX_ANIMATION_STEPS ) //No pan until move is over.
				return true;
			if ( deltaX > 20 ) {
				// right
				nextMove = new Point(1,0);
				panDone = true;
			}
			else if ( deltaX < -20 ) {
				nextMove = new Point(-1, 0);
				// left
				panDone = true;
			}
			else if ( deltaY > 20 ) {
				nextMove = new Point(0, 1);
				// down
				panDone = true;
			}
			else if ( deltaY < -20 ) {
				nextMove = new Point(0, -1);
				// up
				panDone = true;
			}
		}
		return true;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		// Re-arms swiping for the next drag.
		panDone = false;
		return true;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}
	
	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void dispose() {
		if (effect != null)
			effect.dispose();
		
		modelBatch.dispose();
		if (assets != null)
			assets.dispose();
		// The cache holds the box, sphere and floor models, so each is released exactly once here.
		for (Model model : models.values())
			model.dispose();
		for (Texture t : new Texture[]{floor, restart, all_move, blank_selector, blocker, full_selector, left_right, push_up, up_down, zap_up, user})
			t.dispose();
		batch.dispose();
		shapeRenderer.dispose();
	}
	
	
	/**
	 * Plain holder for a tap position given as screen fractions.
	 */
	private class LastTap
	{
		LastTap(float x, float y) {
			this.x = x;
			this.y = y;
		}
		float x, y;
	}
	
	/**
	 * Each frame runs update(), draws the white board outline with exit gaps, clears depth, draws
	 * the 3D floor, walls, blocks and user, then draws particles, HUD text and the restart icon.
	 */
	@Override
	public void render(float delta) {
		//Update activations
		update(delta);
		
		//Render 2D view
		
		int gameBoardW = 480 * level.getW() / level.getH();
		int size = gameBoardW / level.getW();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		//Draw rectangle showing area we are in.

		int extraSpace = 2;
		int offX = (800 - gameBoardW) / 2, offY = 0;
		
		shapeRenderer.setColor(Color.WHITE);
		shapeRenderer.setProjectionMatrix(camera.combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.rect(offX - extraSpace, -extraSpace, gameBoardW + 2 * extraSpace, 480 + 2 * extraSpace);
		
		shapeRenderer.setColor(Color.BLACK);
		
		//Draw exit door
		if (level.getxEnd() < 0)
		{
			//Display just a line if door is here
			shapeRenderer.line(offX - extraSpace, level.getyEnd() * size + offY, offX - extraSpace, level.getyEnd() * size + offY + size);
		}
		else if (level.getxEnd() >= level.getW())
		{
			shapeRenderer.line(800 - offX + extraSpace, level.getyEnd() * size + offY, 800 - offX + extraSpace, level.getyEnd() * size + offY + size);
		}
		
		// A negative exit row is drawn at the top edge (480 + extraSpace) and a row >= H at the
		// bottom edge.
		if (level.getyEnd() < 0)
		{
			shapeRenderer.line(level.getxEnd() * size + offX, 480 + extraSpace, level.getxEnd() * size + offX + size, 480 + extraSpace);
		}
		else if (level.getyEnd() >= level.getH())
		{
			shapeRenderer.line(level.getxEnd() * size + offX, -extraSpace, level.getxEnd() * size + offX + size, -extraSpace);
		}
		
		shapeRenderer.end();
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// The depth buffer is cleared so the 3D pass starts with empty depth.
		Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);
		
		// Indexed as status[column][row], matching the i and j loops below.
		Game.BlockType[][] status =  currentGame.getData();
		
		//We begin to render 3D objects here.
		modelBatch.begin(camera);
		
		float w = size;
		float h = size;
		float x, y;
		int i, j;
		
		// With 8 tiles and size 32 the floor is an 8 by 8 grid of 8-unit quads spanning -32 to 32
		// in x and z.
		renderFloor(floor, modelBatch, modelBuilder, 8, 32);
		
		// Walls form a ring one cell outside the board, from -1 to W and -1 to H inclusive. Corner
		// cells come up in both loops, and drawWall leaves out the exit cell.
		for (i = -1; i <= level.getW(); i++)
		{
			drawWall(size, offX, offY, w, h, i, -1);
			drawWall(size, offX, offY, w, h, i, level.getH());
		}
		
		for (j = -1; j <= level.getH(); j++)
		{
			drawWall(size, offX, offY, w, h, -1, j);
			drawWall(size, offX, offY, w, h, level.getW(), j);
		}
		
		for (i = 0; i < level.getW(); i++)
			for (j = 0; j < level.getH(); j++)
			{
				x = offX + i * w;
				y = offY + j * h;
				float savedX = x, savedY = y;
				
				// The offset is delta * w * (animationStatus / MAX - 1). At status 0 the block
				// appears one cell back, and at the maximum it sits in its own cell. With deltaX
				// 1, w 60 and status 7.5, it is drawn 30 units short of its cell. The lookup key
				// carries only the cell coordinates, with zero deltas.
				if (animationStatus < MAX_ANIMATION_STEPS )
				{
					//A move 
					Game.Move mv = moves.get(new Game.Move(i, j, 0, 0));
					if (mv != null)
					{
						x += mv.deltaX * animationStatus * w / MAX_ANIMATION_STEPS - mv.deltaX * w;
						y += mv.deltaY * animationStatus * h / MAX_ANIMATION_STEPS - mv.deltaY * h;
					}
				}
				
				// The user follows the same slide offset as its cell. Once the game is won it
				// sinks by one cell per 15 victory steps. x and y are then restored, so the block
				// in the user's cell is drawn without the slide offset.
				if (currentGame.getX() == i && currentGame.getY() == j)
				{
					if (currentGame.isWon())
					{
						y = savedY - victoryAnimationSteps * h / MAX_ANIMATION_STEPS;
						victoryAnimationSteps += ANIMATION_SPEED * delta;
					}
					renderUser(user, modelBatch, modelBuilder, x, y, size);
					x = savedX;
					y = savedY;
				}
				
				//We got our user, now display the maze's blocks!
				renderBlock(size, status[i][j], x, y);
			}
		
		modelBatch.end();
		
		//We now render 2D stuff.
		batch.begin();
		batch.setProjectionMatrix(camera2D.combined);
		particles.draw(batch);
		
		batch.setProjectionMatrix(camera2D.combined);
		// Move and retry counters are only shown while retries remain; the restart icon is always
		// drawn.
		if (retries > 0)
		{
			font.draw(batch, "Moves: " + numberMoves, 100, 50, 50, 0, false);
			font.draw(batch, "Retries Left: " + retries, 700, 50, 50, 0, false);
		}
		batch.draw(restart, 0, 480 - 32, 32, 32);
		batch.end();
	}

	/**
	 * Rotation is in degrees about the vertical axis: 0 for up, 180 down, 90 left and 270 right.
	 * Rotated variants share one cached model per texture.
	 */
	private void renderBlock(int size, Game.BlockType blockType, float x, float y) {
		//Draw yourself here according to type.
		switch(blockType)
		{
		case UpDown:
			renderBox(up_down, modelBatch, modelBuilder, x, y, 0, size);
			break;
		case LeftRight:
			renderBox(left_right, modelBatch, modelBuilder, x, y, 0, size);
			break;
		case AllMove:
			renderBox(all_move, modelBatch, modelBuilder, x, y, 0, size);
			break;
		case Blocker:
			renderBox(blocker, modelBatch, modelBuilder, x, y, 0, size);
			break;
		case PushUp:
			renderBox(push_up, modelBatch, modelBuilder, x, y, 0, size);
			break;
		case PushDown:
			renderBox(push_up, modelBatch, modelBuilder, x, y, 180, size);
			break;
		case PushLeft:
			renderBox(push_up, modelBatch, modelBuilder, x, y, 90, size);
			break;
		case PushRight:
			renderBox(push_up, modelBatch, modelBuilder, x, y, 270, size);
			break;
		case ZapUp:
			renderBox(zap_up, modelBatch, modelBuilder, x, y, 0, size);
			break;
		case ZapDown:
			renderBox(zap_up, modelBatch, modelBuilder, x, y, 180, size);
			break;
		case ZapLeft:
			renderBox(zap_up, modelBatch, modelBuilder, x, y, 90, size);
			break;
		case ZapRight:
			renderBox(zap_up, modelBatch, modelBuilder, x, y, 270, size);
			break;
		case BlankSelector:
			renderBox(blank_selector, modelBatch, modelBuilder, x, y, 0, size);
			break;
		case FullSelector:
			renderBox(full_selector, modelBatch, modelBuilder, x, y, 0, size);
			break;
		case Blank:
		default:
			break;
		}
	}

	/**
	 * Converts cell (i, j) to board-pixel coordinates, then draws a blocker box unless the cell is
	 * the exit, which leaves a visible gap in the wall.
	 */
	private void drawWall(int size, int offX, int offY, float w, float h, int i, int j) {
		float x = offX + i * w;
		float y = offY + j * h;
		if ( i != level.getxEnd() || j != level.getyEnd() )
			renderBox(blocker, modelBatch, modelBuilder, x, y, 0, size);
	}

	/**
	 * The texture is only the cache key; the sphere is plain red with a diameter of one world
	 * unit. Dividing by size turns board pixels back into cells, so the world x is offX / size + i
	 * and the screen row becomes world z. With offX 220, size 60 and i 2 that is 340 / 60 ≈ 5.67.
	 */
	private void renderUser(Texture texture, ModelBatch modelBatch,
			ModelBuilder modelBuilder, float x, float y, float size) {
		Model model = models.get(texture);
		if (model == null)
		{
			model = modelBuilder.createSphere(1, 1, 1, 16, 16, new Material(ColorAttribute.createDiffuse(Color.RED)), Usage.Position | Usage.Normal | Usage.TextureCoordinates);
			models.put(texture, model);
		}
		ModelInstance instance = new ModelInstance(model, x / size, 0, y / size);
		modelBatch.render(instance, environment);
	}

	/**
	 * The mesh is built only the first time a texture is seen, so later tiles and sizeFloor values
	 * have no effect. tiles / 2 and sizeFloor / i are integer divisions, and tiles below 2 make i
	 * zero so the division throws. The quads face up at y = -0.5, level with the bottoms of the
	 * boxes.
	 */
	private void renderFloor(Texture texture, ModelBatch modelBatch,
			ModelBuilder modelBuilder, int tiles, int sizeFloor) {
		Model model = models.get(texture);
		if (model == null)
		{
			modelBuilder.begin();
			MeshPartBuilder meshBuilder = modelBuilder.part("top", 
GL20.GL_TRIANGLES,
						  Usage.Position | Usage.Normal | Usage.TextureCoordinates,
							  new Material(TextureAttribute.createDiffuse(texture)));
			int i = tiles / 2;
			
			float size = sizeFloor / i;
			
			for (int i1 = -i; i1 < i; i1++)
				for (int j = -i; j < i; j++)
				meshBuilder.rect(i1 * size, -0.5f, j * size + size,
						i1 * size + size, -0.5f, j * size + size,
						i1 * size + size, -0.5f, j * size,
						i1 * size, -0.5f, j * size,
						0 , 1, 0);
			model = modelBuilder.end();
			models.put(texture, model);
		}
		ModelInstance instance = new ModelInstance(model, 0 , 0, 0);
		modelBatch.render(instance, environment);
	}

	/**
	 * The box model is a unit cube centred at the origin with six outward-facing quads. Alpha
	 * blending lets transparent texels show what is behind. Positions use the same board-pixel to
	 * cell conversion as renderUser.
	 */
	private void renderBox(Texture texture, ModelBatch modelBatch,
			ModelBuilder modelBuilder, float x, float y, float rotate, float size) {
		Model model = models.get(texture);
		if (model == null)
		{
			modelBuilder.begin();
			Material material = new Material(TextureAttribute.createDiffuse(texture));
			material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
			MeshPartBuilder meshBuilder = modelBuilder.part("top", 
GL20.GL_TRIANGLES,
						  Usage.Position | Usage.Normal | Usage.TextureCoordinates,
							  material);
			meshBuilder.rect(-0.5f, 0.5f, 0.5f,
					0.5f, 0.5f, 0.5f,
					0.5f, 0.5f, -0.5f,
					-0.5f, 0.5f, -0.5f,
					0 , 1, 0);
			meshBuilder.rect(-0.5f, -0.5f, -0.5f,
					0.5f, -0.5f, -0.5f,
					0.5f, -0.5f, 0.5f,
					-0.5f, -0.5f, 0.5f,
					0 , -1, 0);
			meshBuilder.rect(-0.5f, -0.5f, 0.5f,
					0.5f, -0.5f, 0.5f,
					0.5f, 0.5f, 0.5f,
					-0.5f, 0.5f, 0.5f,
					0 , 0, 1);
			meshBuilder.rect(-0.5f, -0.5f, 0.5f,
					-0.5f, 0.5f, 0.5f,
					-0.5f, 0.5f, -0.5f,
					-0.5f, -0.5f, -0.5f,
					-1 , 0, 0);
			meshBuilder.rect(0.5f, 0.5f, 0.5f,
					0.5f, -0.5f, 0.5f,
					0.5f, -0.5f, -0.5f,
					0.5f, 0.5f, -0.5f,
					1 , 0, 0);
			meshBuilder.rect(-0.5f, 0.5f, -0.5f,
					0.5f, 0.5f, -0.5f,
					0.5f, -0.5f, -0.5f,
					-0.5f, -0.5f, -0.5f,
					0 , 0, -1);
			model = modelBuilder.end();
			models.put(texture, model);
		}
		ModelInstance instance = new ModelInstance(model, x / size, 0, y / size);
		// The rotation is applied after the translation in the instance transform, so the cube
		// turns about its own centre rather than the world origin.
		instance.transform.rotate(0, 1, 0, rotate);
		instance.calculateTransforms();
		modelBatch.render(instance, environment);
	}
	
	@Override
	public void show() {
		// Gestures from this screen's listener become the only input processor, and the back key
		// is captured so update() can poll it.
		GestureDetector gd = new GestureDetector(this);
		Gdx.input.setInputProcessor(gd);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void hide() {
		Gdx.input.setCatchBackKey(false);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
	/*
	 * Multiplayer game changed (error, other user quits...)
	 */
	@Override
	public void multiplayerChange(boolean error)
	{
		if (error)
		{
			// Text goes through the particle manager, which draws it in the 2D pass of render().
			particles.addText("Error during the connection", font);
		}
		else
		{
			//Someone quit the match
			if (game.googleConnector.googleMultiPlayer.getNParticipants() < 2)
				particles.addText("The other player left the game", font);
		}
	}
	
	/*
	 * A message to be displayed when the user receive an invitation.
	 */
	@Override
	public void notifyInvitationToUser(Invitation invitation) {
        String msg = String.format("New invitation to play from: %s", invitation.getInviter().getPlayer().getDisplayName());
        particles.addText(msg, font);
	}


	/**
	 * Tap fractions are scaled to 800 by 480, and y is flipped because taps count from the top
	 * while the virtual space has its origin at the bottom. Strict comparisons exclude the edges.
	 * A tap at (10, 10) on a 1600 by 960 screen maps to (5, 475), inside the restart area.
	 */
	private static boolean inArea(float x, float y, float x0, float y0, float sizeX, float sizeY)
	{
		//Convert the relative position to whole screen pixels.
		x = (int) (x * 800);
		y = (int) (480 - y * 480);
		
		boolean inX = x > x0 && x < x0 + sizeX;
		boolean inY = y > y0 && y < y0 + sizeY;
		
		return inX && inY;
	}
	private void levelOver(boolean won) {
		// A win scores 200 minus the moves made, so 37 moves give 163 and more than 200 moves give
		// a negative score. A loss scores 0.
		levelObserver.notifyLevelOver(level, won, retries, (won ? (200 - numberMoves) : 0));
	}

	
	private void update(float delta)  {
		// victoryAnimationSteps grows by 50 per second, so the level ends about 3 seconds after
		// the win animation starts.
		if ( victoryAnimationSteps > 150)
			levelOver(true); //Game finished (I waited enough)
		else
		{
			if (animationStatus <= MAX_ANIMATION_STEPS)
				animationStatus += ANIMATION_SPEED * delta;
			if (animationStatus > MAX_ANIMATION_STEPS)
			{
				// The map is cleared first so it holds only the moves of the step about to
				// animate. The Game's own update is tried before the queued player move, so a
				// player move only starts when that update returns false.
				moves.clear();
				if (currentGame.update(moves))
					animationStatus = 0;
				else if (nextMove != null)
				{
					if (currentGame.move(moves, nextMove.x, nextMove.y))
					{
						animationStatus = 0;
						// Only successful moves are counted and restart the slide.
						numberMoves++;
					}
					nextMove = null;
				}
			}
		
			if (Gdx.input.isKeyPressed(Input.Keys.BACK))
				game.backHome();
		}
	}
}
