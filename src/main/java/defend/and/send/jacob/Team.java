/*
 * Team declares no fields or methods and holds no state.
 */
package defend.and.send.jacob;

public class Team {
}
