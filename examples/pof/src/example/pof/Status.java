/*
 * Status of a Person; Person stores it by constant name, not by ordinal.
 */
package example.pof;

public enum Status
{
    ACTIVE, RETIRED
}
