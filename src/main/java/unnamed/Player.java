/*
 * Moves, steers and animates one player, with positions kept in hundredths of a screen pixel. step
 * applies the physics: joystick acceleration and braking for the selected player, a target-seeking
 * glide for the others, then wall clamps and ball carrying. animate calls think, which picks
 * targets by role and ball zone, and then advances the sprite frame that updateAnim derives from
 * moveState and facing. Ball state, pass cooldown and the other players are shared through the
 * game object.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Player {
    private static HockeyGame game;
    
    public int moveState;
    private int cachedState;
    private int frame;
    /**
     * Counts down from 200 by stepDuration on each animate call, and the frame advances once it
     * reaches 1 or less.
     */
    private int animDelay;
    private int stepRepeat;
    private int stepDuration;
    
    public int homeX;
    public int homeY;
    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    private int velX;
    private int velY;
    private int accelX;
    private int accelY;
    public int nextX;
    public int nextY;
    
    /**
     * Braking applied against velocity on each axis per tick. It drops from 3 to 1 on an axis
     * while the other axis is being steered.
     */
    private int brakeX;
    private int brakeY;
    
    public int cachedFacing;
    public boolean selected;
    public boolean hasBall;
    public boolean nearest;
    
    public boolean settling;
    
    /**
     * One of eight directions in steps of 8 from 0 to 56, added to each animation's first frame.
     */
    public int facing;
    public int slot;
    public int role;
    public int team;
    
    /**
     * Static, so each setup call overwrites it for all players with that player's team skill.
     */
    public static int skill;

    // Versatz des Balls zum Spieler je Animationsbild (x, y)
    private static final short[] ballOffsets = {
                                700, 100, 400, 100, 1100, -300, 
                                1100, -200, 800, -600, 1200, -300,
                                800, -600, 700, -500, -600, -900,
                                -400, -900, -800, -400, -1000, -700,
                                -700, -400, -900, -200, 0, 500, 
                                -400, 200
                              }; 

    // je Zustand: erstes Bild, Wiederholungen, Schrittdauer
    private static final int[] animations = {6, 1, 25, 2, 2, 15, 0, 2, 12, 4, 
                           1, 50, 40, 1, 25, 2, 1, 15, 0, 2, 
                           10, 7, 1, 25, 6, 1, 25
                          };
    
    public Player(HockeyGame hockeyGame) {
        game = hockeyGame;        
    }
    
    /**
     * Stops the player where it stands and derives team, slot and role from index. Indexes 0 to 5
     * give team 1 facing 32, 6 to 11 give team 2 facing 0, and 12 gives team 0. For example, index
     * 8 is team 2, role 2.
     */
    public void setup(int index) {
        targetY = posY;
        targetX = posX;
        accelX = 0;
        accelY = 0;
        velX = 0;
        velY = 0;
        moveState = 0;
        team = (byte)(1 + index / 6);
        if (team == 1) {            
            facing = 32;
        } else {
            facing = 0; 
        }
        if (index == 12) {
            team = 0;
        }
        skill = game.teamSkill[team];
        slot = (byte) index;
        role = (byte) (index % 6);
        settling = false; 
        selected = false;
        hasBall = false;
    }
    
    public void draw(Graphics g) {
        // posX 2500 with cameraX 500 paints 20 pixels right of centerX.
        int paintX = (posX - game.cameraX) / 100 + game.centerX;
        int paintY = (posY - game.cameraY) / 100 + game.centerY;
        // Heimspieler
        if (team == 1) {
            // gesteuerter Spieler
            if (selected) {
                // Spieler mit Ball   
                if (hasBall) {
                    // The marker sprite is drawn before the body so it lies beneath it. Team 0
                    // draws nothing.
                    game.rinkSprites.drawFrame(g, 23, paintX, paintY);                 
                }
                else {
                    game.rinkSprites.drawFrame(g, 27, paintX, paintY);                 
                        }	
                game.homeSprites.drawFrame(g, frame, paintX, paintY);
            } else {
                // reguläre computerspieler
                game.homeSprites.drawFrame(g, frame, paintX, paintY);	
            }
        } 
        if (team == 2) {
            game.awaySprites.drawFrame(g, frame, paintX, paintY);	
        }
    }
    
    /**
     * think runs first, so its changes to moveState and facing reach updateAnim in the same call.
     * With stepDuration 12, animDelay falls from 200 by 12 per call, so a frame lasts 17 calls.
     * After stepRepeat frames, cachedState -1 makes updateAnim restart the animation.
     */
    public void animate() {
        int n;
        animDelay -= stepDuration;
        think();	
        if (animDelay <= 1) {
            frame++;
            animDelay = 200;
            stepRepeat--;
            if (stepRepeat <= 0) {
                cachedState=-1;
            }
        }
        updateAnim();
        
        if (hasBall) {
          // Turns the frame into the index of an x,y pair in ballOffsets. Frame 18 gives 8 and
          // (800,-600), and frame 19 gives 10 and (1200,-300).
          n = (frame - 2 >> 1) + ((frame & 1) << 1);
          if (n >= 0 && n < 32) {
              game.ballOffsetX = ballOffsets[n++];
              game.ballOffsetY = ballOffsets[n];
          }
        }
    }
    
    public void step() {        
        // Joystick eines gesteuerte Spielers
        if (selected) {
            
            // Acceleration persists between ticks and is only replaced while a direction is held,
            // so after release the braking wears it down.
            brakeX = 3;
            brakeY = 3;
            
            if (game.upHeld) {
                brakeX = 1;
                accelY = -40;
            }
            if (game.downHeld) {                
                brakeX = 1;
                accelY = 40;
            }
            if (game.rightHeld) {                
                brakeY = 1;
                accelX = 40;
            }
            if (game.leftHeld) {
                brakeY = 1;
                accelX = -40;    
            }
            
            // Bremsen
            if (velX > 0) {
                accelX = accelX - brakeX;
            } else if (velX < 0) {
                accelX = accelX + brakeX;
            }
            if (velY > 0) {
                accelY = accelY - brakeY;
            } else if (velY < 0) {
                accelY = accelY + brakeY;
            }
            
            // When both acceleration and velocity on an axis are within ±4, that axis stops
            // outright instead of creeping on under braking.
            if (accelX < 5 && accelX > -5) {
                if (velX < 5 && velX > -5) {
                    velX = 0;
                    accelX = 0;
                }
            }
            if (accelY < 5 && accelY > -5) {
                if (velY < 5 && velY > -5) {
                    velY = 0;
                    accelY = 0;
                }
            }
            
            velX += accelX;
            velY += accelY;
            
             // Fire with the ball starts the shot animation and aims along facing. Without the
             // ball, fire grabs it if it is within 1500 units. Either way the press is consumed.
             if (game.firePressed && hasBall) {
                 moveState = 3;
                 game.aimAtDirection(facing);
                 game.firePressed = false;                
            } else if (game.firePressed && selected) {               
                int dist = game.approxDistance(posX - game.ballX,
                                                posY - game.ballY);
                System.err.println("dist " + dist);
                if (dist < 1500) {
                    // Ball kommt rein
                    System.err.println("Ball abgenommen");
                    game.releaseBall();
                    game.takeBall(team, slot, true);
                    }
                    game.firePressed = false;
            }
            if (velX > 290) {
                velX = 290;
            } else if (velX < -290) {
                velX = -290;
            }   
            if( velY > 290) {
                velY = 290;
            } else if (velY < -290) {
               velY = -290;
            }        
            // Velocity and acceleration with the same sign, where velocity is the smaller, mean
            // velocity crossed zero this tick, so the player stops instead of reversing. For
            // example, velX 20 plus accelX -40 gives -20, which is zeroed.
            if (velX < 0 && accelX < 0) {
                if (velX > accelX) {
                    velX = 0;
                    accelX = 0;
                }
            }
            if (velX > 0 && accelX > 0) {        
                if (velX < accelX) {
                    velX = 0;
                    accelX = 0;
                }
            }
            if (velY < 0 && accelY < 0) {                
                if (velY > accelY) { 
                    velY = 0;
                    accelY = 0;
                }
            }
            if (velY > 0 && accelY > 0) {                
                if (velY < accelY) {
                    velY = 0;
                    accelY = 0;
                }
            }
            
            // Automatic pickup once the pass cooldown is over: a loose ball (ballTeam 0) within
            // 1500 units on both axes, or an opponent's ball within the tighter 800.
            if (game.passCooldown < 1 && !hasBall) {
                if (game.playActive) {
                    if (game.ballTeam == 0) {
                        if (Math.abs(game.ballX - posX) < 1500) {
                            if (Math.abs(game.ballY - posY) < 1500) {
                                game.takeBall(team, slot, true);
                            }
                        }
                    } else if (game.ballTeam != team) {
                        if (Math.abs(game.ballX - posX) < 800) {
                            if (Math.abs(game.ballY - posY) < 800) {
                                game.takeBall(team, slot, false);
                            }
                        }
                    }
                }
            }
            
        }
        // Computerspieler
        if (!selected) {
            
            // Near the target, velocity is set to a twentieth of the gap, so AI players slow as
            // they arrive. Farther away they accelerate by 10 along the longer axis, with the
            // other axis scaled in proportion, adding it only while velocity stays under skill.
            int dX = (targetX - posX) / 20;
            int dY = (targetY - posY) / 20;
            accelY = 0;
            accelX = 0;            
            
            
            if (dX < skill && dY < skill && dX > -skill && dY > -skill) {
                velX = dX;
                velY = dY;                
            } else {
                // For example, dX 500 and dY 100 give accelX 10 and accelY 10*100/500 = 2.
                if (dY != 0 && dY * dY > dX * dX) {
                    accelX = (10 * dX / Math.abs(dY));
                    accelY = 10;
                    if (dY < 0) {
                        accelY = -10;
                    }
                } else if (dX != 0) {
                    accelY = (10 * dY / Math.abs(dX));
                    accelX = 10;
                    if (dX < 0) {
                        accelX = -10;
                    }
                }
                if (velX < skill && velY < skill && velX > -skill && velY > -skill) {
                velX += accelX;
                velY += accelY;
                }
            }
            
        }
        
    posX += velX;
    posY += velY;
    
    
    // AnimVariablen
    if (role != 0) {
        // Role 0 keeps the moveState set elsewhere. The others get 1 whenever they hold the ball,
        // or else 0 standing or 2 skating.
        if (velX == 0 && velY == 0) {
        if (hasBall) {
            moveState = 1;
        } else {
            moveState = 0;
        }
        } else if (hasBall){
            moveState = 1;
        } else {
            moveState = 2;
        }
    }
    if (!selected) {
        // Snapping within 100 units lets think's settling check find an exact match with the
        // target.
        if (Math.abs(posX - targetX) < 100) {
                posX = targetX;
            }
        if (Math.abs(posY - targetY) < 100) {
                posY = targetY;
            }
        }
        
    // Wände
    if (posX <= -14400 + 1000) {
        // Walls sit 1000 units inside the rink half-sizes of 14400 by 25600, and touching one
        // stops motion on that axis.
        posX = -14400 + 1000;
        accelX = 0;
        velX = 0;
    }
    if (posX >= 14400 - 1000) {
        posX = 14400 - 1000;
        accelX = 0;
        velX = 0;
    }
    if (posY <= -25600 + 1000) {        
        posY = -25600 + 1000;
        accelY = 0;
        velY = 0;
    }
    if (posY >= 25600 - 1000) {      
        posY = 25600 - 1000;
        accelY = 0;
        velY = 0;
    }
        
    nextX = posX + velX;
    nextY = posY + velY;
    
    // The carried ball sits at the frame's offset from the player. Its lead point, used as an AI
    // target, lies four ticks of velocity beyond nextX.
    if(hasBall) {
        game.ballX = posX + game.ballOffsetX;
        game.ballY = posY + game.ballOffsetY;
        game.ballLeadX = nextX + (velX << 2) + game.ballOffsetX;
        game.ballLeadY = nextY + (velY << 2) + game.ballOffsetY;
        game.ballVelX = velX;
        game.ballVelY = velY;
        
    }
    
    
    // Blickrichtung
    if (moveState != 0) {
        // Diagonals need both components beyond 100. When |velX| is 100 or less, only the sign of
        // velY counts, and a zero velY keeps the old facing.
        if (velX < -100) {               
            if (velY < -100) {
                facing = 40;
            } else if (velY > 100) {
                facing = 56;
            } else {
                facing = 48;
            }
        } else if (velX > 100) {
            if (velY < -100) {
                facing = 24;
            } else if (velY > 100) {
                facing = 8;
            } else {
                facing = 16;
            }
        } else {
            if (velY < 0 ) {
                facing = 32;
            } else if (velY > 0) {
                facing = 0;
            }
        }
        
        }
    }
    
    /**
     * A computer-controlled carrier (computerControl set, or team 2) kicks the ball away before
     * heading home.
     */
    private void returnHome() {
        if (hasBall && (game.computerControl || team == 2)) {
            game.aimKick(team, false);
        }
        targetX = homeX;
        targetY = homeY;
    }
     
    /**
     * Only x follows the ball's lead point, limited to ±2400, and y stays as it was.
     */
    private void trackBallX() {
        
        targetX = game.ballLeadX;
        if (targetX < -2400) {
            targetX = -2400;
        } else if (targetX > 2400) {
            targetX = 2400;
        }
    }
    
    /**
     * Aims y ahead of the ball by ten ticks of ball velocity. x stays at home unless that is
     * within 5000 of the carrier, in which case it moves to 5000 on the same side: homeX 3000 with
     * the carrier at 6000 gives 1000. The result is kept 2000 inside the side walls.
     */
    private void followBall() {
        // followBallY
        
        targetY = game.ballLeadY + 10 * game.ballVelY;        
        // followBallX
        targetX = homeX;
        int x = game.players[game.ballCarrier].posX;
        if (targetX < x) {
            if ((targetX + 5000) > x) {
                targetX = x - 5000;
            }
        } else if ((targetX - 5000) < x) {
            targetX = x + 5000;
        }
        if (targetX > 14400 - 2000) {
            targetX = 14400 - 2000;
        }
        if (targetX < -14400 + 2000) {
            targetX = -14400 + 2000;
        }
    }
    
    private void leadBall() {
        targetX = game.ballLeadX;
        targetY = game.ballLeadY;
    }
    
    /**
     * A computer-controlled carrier kicks when the ball is in zone 3 - team and within 5000 of
     * goalYs[1], and otherwise kicks with a 2 in 128 chance per call. Either way it then follows
     * the ball. Otherwise it heads for x 0 at goalYs[3 - team], where 3 - team swaps teams 1 and
     * 2.
     */
    private void pursue() {
        if (game.computerControl || team == 2) {
            if (game.ballZone == 3 - team) {
                if (game.goalYs[1] - Math.abs(game.ballY) < 5000 && Math.abs(game.ballY) < game.goalYs[1]) {
                    if (Math.abs(game.ballY) > game.goalYs[1]) {
                        game.aimKick(team, true);
                    } else {
                        game.aimKick(team, false);
                    }
                    followBall();
                    return;
                }
            }
            if ((game.random.nextInt() & 127) < 2) {
                game.aimKick(team, false);
                followBall();
                return;
            }
        }
        targetX = 0;
        targetY = game.goalYs[3 - team];
    }
    
    /**
     * Within 750 of an opposing carrier the player takes the ball and passes at once to one of the
     * next four slots at a random angle from -63 to 64. Otherwise it tracks the ball's x.
     */
    private void intercept() {
        int dist = game.approxDistance(posX - game.ballX, posY - game.ballY);
        if (game.ballTeam == 3 - team && dist < 750) {
            game.takeBall(team, slot, true);
            int target = slot + 1 + (game.random.nextInt() & 3);
            int angle = 64 - (game.random.nextInt() & 127); 
            game.aimAtPlayer(target, angle);
            game.shotTaken = true;
        } else {
            trackBallX();
        }
        
    }
    
    /**
     * A player without the ball, while its own team does not hold it, tries to grab a loose ball
     * within 1500 or steal within 800 and pursues on success. Failing that, the team's nearest
     * player heads for the ball's lead point and the rest follow.
     */
    private void defend() {
        if (!hasBall) {
            if (game.ballTeam != team) {
                int dist = game.approxDistance(posX - game.ballX, posY - game.ballY);
                if (game.ballTeam == 0) {
                    if (dist < 1500 && game.passCooldown < 1) {                    
                        if (game.takeBall(team, slot, true)) {
                            pursue();
                            return;
                        }
                    }
                } else if (dist < 800 && game.passCooldown < 1) {
                    if (game.takeBall(team, slot, false)) {
                        pursue();
                        return;
                    }
                }
                if (slot == game.nearestPlayers[team]) {
                    leadBall();
                } else {
                    followBall();
                }
            } else {
                followBall();
            }
        } else {
            pursue();  
        }
    }
    
    /**
     * A settling player walks to its target and, once exactly on it, takes a fixed facing by slot,
     * while slots 0 and 6 keep theirs. It then decrements the game's settling count. No AI runs
     * while play is stopped, for team 0 or for the selected player.
     */
    private void think() {
       if (settling) { 
           // Sonderfall 
           if (targetY == posY && targetX == posX) {
               switch (slot) {
                   case 1: {
                       facing = 24;
                       break;
                   }
                   case 2: {
                       facing = 40;
                       break;
                   }
                   case 3: {
                       facing = 40;
                       break;
                   }
                   case 4: {
                      facing = 32;
                      break;
                   }
                   case 5: {
                       facing = 32;
                       break;
                   }
                   case 7: {
                       facing = 8;
                       break;
                   }
                   case 8: {
                       facing = 56;
                       break;
                   }
                   case 9: {
                       facing = 8;
                       break;
                   }
                   case 10: {
                       facing = 0;
                       break;
                   }
                   case 11: {
                       facing = 0;
                       break;
                   }
               }
               settling = false; 
               game.playersSettling--;
            } else {
               moveState = 2;
           }                
        } else if (!game.playActive) {
            return;
        } else if (team == 0) {
            return;
        } else if (selected) {
            return;
        } else {
        switch (role) {
          
            // Role 0 acts when ballZone equals its team, it holds the ball or it is nearest. A
            // holder passes to slot+1 or slot+2, and the others intercept.
            case 0: {
                if (game.ballZone == team || hasBall || nearest) {
                    if (hasBall) {
                        int target = slot + 1 + (game.random.nextInt() & 1);
                        int angle = 64 - (game.random.nextInt() & 127);
                        game.aimAtPlayer(target, angle);
                        hasBall = false;
                    } else {
                            intercept();
                    }
                } else {
                        returnHome();
                }
                break;
            }
            // Roles 1 and 2 return home only when ballZone equals their team and they do not hold
            // the ball.
            case 1:
            case 2: {
                if (hasBall || game.ballZone != team) {
                        defend();
                } else {
                    returnHome();
                }
                break;
            }
            // Role 3 defends when ballZone is 0, it holds the ball or it is nearest. Roles 4 and 5
            // below defend only when ballZone equals their team.
            case 3: {
                if (game.ballZone == 0 || hasBall || nearest) {
                        defend();
                } else {
                        returnHome();
                }
                break;
            }
            case 4:
            case 5: {
                if (game.ballZone == team) {
                    defend();
                } else {
                    returnHome();
                }
                break;
            }
        }
        }
    }
    
    /**
     * Reads the animations triple (first frame, repeats, step duration) at 3 * moveState, or at 15
     * when standing still with the ball, and slots 0 and 6 use fixed entries 24 and 21 with fixed
     * facing. The frame is the first frame plus facing, so moveState 2 facing 16 starts at frame
     * 16 with two repeats and step 12. Nothing reloads while the cached pair matches.
     */
    private void updateAnim() {
        if (cachedFacing == facing && cachedState == moveState) {
            return;
        }
        int n = 0;
        n += moveState + moveState + moveState;
        if (velX == 0 && velY == 0 && moveState == 1) {
             n = 15;
        }
        if (slot == 0) {
            n = 24;  
            facing = 32;
        }
        if (slot == 6) {
            n = 21;
            facing = 0;
        }
        frame = animations[n++] + facing;
        stepRepeat = animations[n++];
        stepDuration = animations[n];
        cachedFacing = facing;
        cachedState = moveState;
    }
}
