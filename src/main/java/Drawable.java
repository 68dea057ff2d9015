/**
 * Značkové rozhranie pre triedy, ktoré sa vykresľujú na obrazovku.
 * Nemá žiadne členy.
 */
public interface Drawable {
}
