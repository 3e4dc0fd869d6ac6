/*
 * These JPA entity classes form the unit read by PofGeneratorTest. An abstract Party holds id and
 * name, Person extends it with basic and enum fields and a many-to-one Place, and Visit is keyed
 * by an embedded VisitKey.
 */
package oracle.communications.tools.entityc.pofunit;

import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

// The persistence unit of PofGeneratorTest (pof-unit/META-INF/persistence.xml).

@Entity
abstract class Party
{
    @Id private long id;
    private String name;
}

@Entity
class Person extends Party
{
    private int age;
    private Kind kind;
    @ManyToOne private Place place;
}

@Entity
class Place
{
    @Id private long id;
    private String city;
}

@Entity
class Visit
{
    @EmbeddedId private VisitKey key;
    @ManyToOne private Place place;
}

@Embeddable
class VisitKey implements java.io.Serializable
{
    private long day;
}

enum Kind { A, B }
