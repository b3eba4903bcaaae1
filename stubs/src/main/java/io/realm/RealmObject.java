// Stand-in for Realm (io.realm) used as the base class of the models TempWordData and WordData;
// not the real library.
// A plain object kept by the in-memory store; its fields are read by name (reflection) for queries.
package io.realm;

public abstract class RealmObject {
}
