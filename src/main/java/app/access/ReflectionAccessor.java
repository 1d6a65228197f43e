package app.access;

public class ReflectionAccessor {
}
